package com.raldato.shoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class FrameAnimation {
	private int frameIndex;
	private long lastFrameTime;
	public int active;
	private int x, y;
	private int baseY;
	private float scale;
	private Bitmap[] frames;
	/**
	 * @param x, y	the top-left corner of the rendered sprite. 
	 */
	public FrameAnimation(Bitmap[] frames, int x, int y, int active, int baseY, float scale) {
		this.frames = frames;
		this.x = x;
		this.y = y;
		this.baseY = baseY;
		this.scale = scale;
		this.active = active;
	}

	/**
	 * @return		x shifted in proportion to the distance of y from the base line 
	 */
	public final int scaleX(int x, int y) {
		// Example: scale 0.5, baseY 400 and y 300 with active 1 give x + 50. When active is 0, x
		// comes back unchanged.
		return x + (int) (scale * (baseY - y) * active);
	}
	
	/**
	 * After release, frames is null, so draw must not run again.
	 */
	public final void release() {
		if(frames != null) {
			for(int i = 0; i < frames.length; i ++) {
				if(frames[i] != null) {
					frames[i].recycle();
				}
			}
			frames = null;
		}
	}
	
	public final void draw(Canvas canvas) {
		long now = System.currentTimeMillis();
		// Frames advance every 150 ms only while active is non-zero, and wrap from the last frame
		// back to 0. While inactive, the current frame stays on screen.
		if(active != 0 && now - lastFrameTime >= 150) {
			lastFrameTime = now;
			if(frameIndex >= frames.length - 1) {
				frameIndex = 0;
			} else {
				frameIndex ++;
			}
		}
		canvas.drawBitmap(frames[frameIndex], x, y, null);
	}
}

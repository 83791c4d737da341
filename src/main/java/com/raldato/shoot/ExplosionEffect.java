/*
 * Plays a one-shot explosion centred on a point. start converts that point to a top-left corner
 * using half the first frame's size and restarts at frame 0. Each draw then advances at most one
 * frame per 80 ms, and playback stops after the last frame.
 */
package com.raldato.shoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class ExplosionEffect {
	private boolean playing;
	private int frameIndex;
	private long lastFrameTime;
	private Bitmap[] frames;
	private int halfWidth;
	private int halfHeight;
	private int drawX;
	private int drawY;

	/**
	 * @param frames	the frames of the explosion animation. 
	 */
	public ExplosionEffect(Bitmap[] frames) {
		this.frames = frames;
		halfWidth = frames[0].getWidth() / 2;
		halfHeight = frames[0].getHeight() / 2;
	}
	
	public final void release() {
		for(int i = 0; i < frames.length; i ++) {
			if(frames[i] != null) {
				frames[i].recycle();
				frames[i] = null;
			}
		}
	}
	
	public final void start(int targetX, int targetY) {
		drawX = targetX - halfWidth;
		drawY = targetY - halfHeight;
		playing = true;
		//restart the animation
		frameIndex = 0;
		lastFrameTime = System.currentTimeMillis();
	}
	
	public final void draw(Canvas canvas) {
		if(!playing) {
			return;
		}
		long now = System.currentTimeMillis();
		if(now - lastFrameTime >= 80) {
			lastFrameTime = now;
			if(frameIndex + 1 < frames.length) {
				frameIndex ++;
			}else {
				// The last frame is still drawn on the call that stops playback, so it shows for
				// one extra draw.
				playing = false;
			}
		}
		canvas.drawBitmap(frames[frameIndex], drawX, drawY, null);
	}
}

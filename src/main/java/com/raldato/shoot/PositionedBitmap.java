package com.raldato.shoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Static bitmap drawn at a fixed position.
 */
public final class PositionedBitmap {
	private Bitmap bitmap;
	private int x;
	private int y;

	public PositionedBitmap(Bitmap btm, int posX, int posY) {
		this.bitmap = btm;
		this.x = posX;
		this.y = posY;
	}

	/**
	 * The reference is kept, so draw must not follow recycle.
	 */
	public final void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public final void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, x, y, null);
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}

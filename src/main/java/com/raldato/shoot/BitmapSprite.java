package com.raldato.shoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A sprite built from bitmap.
 */
public final class BitmapSprite
{
  /**
   * Draw position
   */
  private int bitmapX;
  private int bitmapY;

  /**
   * Sprite's image
   */
  private Bitmap bitmap;

  /**
   * Create a new sprite
   *
   * @param centerX
   *        center X
   * @param centerY
   *        center Y
   * @param image
   *        sprite's image
   */
  public BitmapSprite(int centerX, int centerY, Bitmap image)
  {
    // Stored as the top-left corner, so the image is centred on the given point.
    bitmapX = centerX - image.getWidth() / 2;
    bitmapY = centerY - image.getHeight() / 2;
    bitmap = image;
  }

  /**
   * Recycle the bitmap
   */
  public final void recycle()
  {
	// The null check makes repeated calls harmless.
	if (bitmap != null) {
		bitmap.recycle();
		bitmap = null;
	}
  }

  /**
   * Draw the sprite on a canvas.
   */
  public final void draw(Canvas canvas)
  {
    canvas.drawBitmap(bitmap, bitmapX, bitmapY, null);
  }
}

package com.raldato.shoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A tappable bitmap button that shows a number. Its hit box spans x from 1 to width + 1 and y from
 * top to top + height, with every edge inclusive.
 */
public final class CountButton {
	/**
	 * number count of key on button.
	 */
	public int count;
	public boolean tapped;
	public boolean highlighted;
	private int left;
	public int initialLeft;
	private int right;
	public int initialRight;
	private int top;
	public int initialTop;
	private int bottom;
	public int initialBottom;
	private int labelX;
	public int textX;
	private int labelY;
	public int textY;
	public Paint fillPaint;
	private Paint strokePaint;
	private Bitmap normalBitmap;
	private Bitmap pressedBitmap;
	private SoundManager sound;
	/**
	 * @param top		which included Icon and Text on can be drawed.
	 * @param textFont	the typeface of the count text on the button.
	 * @param normal	the Bitmap before tapping the Button.
	 * @param pressed	the Bitmap after tapping the Button.
	 * @param sound	plays the tap sound; may be null.
	 */
	public CountButton(int top, Typeface textFont, Bitmap normal, Bitmap pressed, SoundManager sound) {
		this.top = top;
		this.left = 1;
		this.normalBitmap = normal;
		this.pressedBitmap = pressed;
		this.sound = sound;
		int width = normal.getWidth();
		int height = normal.getHeight();
		// The text is half the bitmap height and its baseline sits at 0.7 of the height. For
		// example, a 60 px tall bitmap at top 100 gives 30 px text with the baseline at y = 142.
		int fontSize = (int) (0.5f * height);
		this.right = width + 1;
		this.bottom = top + height;
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setTextAlign(Paint.Align.CENTER);
		fillPaint.setColor(Color.BLACK);
		fillPaint.setTypeface(textFont);
		fillPaint.setTextSize(fontSize);
		
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setTypeface(textFont);
		strokePaint.setStrokeWidth(4);
		strokePaint.setTextSize(fontSize);
		// Both paints use Align.CENTER, so labelX is the middle of the bitmap, shifted by the same
		// 1 px as left.
		this.labelX = width / 2 + 1;
		this.labelY = (int) (height * 0.7 + top);
		textX = labelX;
		textY = labelY;
		
		initialTop = this.top;
        initialBottom = this.bottom;
        initialLeft = this.left;
        initialRight = this.right;
	}
	
	/**
	 * Once released, the bitmaps are null and draw must not be called again.
	 */
	public final void release() {
		if(normalBitmap != null) {
			normalBitmap.recycle();
			normalBitmap = null;
		}
		
		if(pressedBitmap != null) {
			pressedBitmap.recycle();
			pressedBitmap = null;
		}
		
		if(sound != null) {
			sound.release();
			sound = null;
		}
	}
	
	public final void draw(Canvas canvas) {
		if(highlighted) {
			canvas.drawBitmap(pressedBitmap, left, top, null);
		} else {
			canvas.drawBitmap(normalBitmap, left, top, null);
		}
		// The stroke is drawn first and the fill over it, so the black digits get a white outline.
		canvas.drawText(String.valueOf(count), labelX, labelY, strokePaint);
		canvas.drawText(String.valueOf(count), labelX, labelY, fillPaint);
	}
	
	/**
	 * @return true if (x, y) is in the Button else false. 
	 */
	public final boolean contains(float x, float y) {
	    return x >= left && x <= right && y >= top && y <= bottom;
	}
	
	/**
	 * The count never drops below zero. Even so, a tap at zero still sets tapped and still plays
	 * the sound.
	 */
	public final void onTap(float x, float y) {
		if(contains(x, y)) {
			tapped = true;
			if(count > 0) {
				count--;
			}
			if(sound != null) {
				sound.play(1);
			}
		}
	}
}

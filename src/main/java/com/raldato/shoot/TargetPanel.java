/*
 * Draws either a list of positioned bitmaps or a single bitmap with an outlined text label. The
 * list constructor only sets items, for use with drawItems. The other constructor builds the
 * bitmap and the paints that drawLabel needs, and release frees only that bitmap, not the items.
 */
package com.raldato.shoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.List;

public final class TargetPanel {
	private int labelX;
	private int labelY;
	private int bitmapX;
	private int bitmapY;
	private Bitmap bitmap;
	public Paint fillPaint;
	private Paint strokePaint;
	public List<PositionedBitmap> items;
	
	/**
	 * Leaves the bitmap and both paints null, so drawLabel cannot be used on a panel built this
	 * way.
	 */
	public TargetPanel(List<PositionedBitmap> items) {
		this.items = items;
	}

	/**
	 * Creates a panel that draws a bitmap with an outlined, right-aligned label.
	 */
	public TargetPanel(int labelX, int labelY, int bitmapY, Typeface font, Bitmap bitmap, int fontSize) {
		this.labelX = labelX;
		this.labelY = labelY;
		this.bitmap = bitmap;
		this.bitmapY = bitmapY;
		this.bitmapX = 0;
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		// With right alignment, labelX marks where the text ends, so longer counts grow to the
		// left.
		fillPaint.setTextAlign(Paint.Align.RIGHT);
		fillPaint.setColor(Color.BLACK);
		fillPaint.setTypeface(font);
		fillPaint.setTextSize(fontSize);
		
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setTextAlign(Paint.Align.RIGHT);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setTypeface(font);
		strokePaint.setStrokeWidth(4);
		strokePaint.setTextSize(fontSize);
	}

	public final void release() {
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public final void drawItems(Canvas canvas) {
		 for (PositionedBitmap b : items) {
			 b.draw(canvas);
	     }
	}
	
	/**
	 * @param text	if null then only the bitmap is drawn. 
	 */
	public final void drawLabel(Canvas canvas, String text) {
		canvas.drawBitmap(bitmap, bitmapX, bitmapY, null);
		if(text != null) {
			// The stroke is drawn first so that the 4-pixel white outline sits behind the black
			// fill.
			canvas.drawText(text, labelX, labelY, strokePaint);
			canvas.drawText(text, labelX, labelY, fillPaint);
		}
	}
}

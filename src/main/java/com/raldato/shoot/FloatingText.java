/*
 * Draws a label that rises and then vanishes. At most once per 30 ms a draw moves the baseline up
 * by 1% of the screen height, and after 25 moves it sets finished. From then on draw paints
 * nothing.
 */
package com.raldato.shoot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class FloatingText
{
  private int textX;
  private int textY;

  private Paint strokePaint;
  private Paint fillPaint;
  private int riseStep;
  private String text;

  public boolean finished;

  private int frameCount;
  private long lastFrameTime;

  public FloatingText(int centerX, int bottomY, int screenHeight,
      Typeface overrideFont, String label)
  {
    textX = centerX;
    textY = bottomY;
    text = label;
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setTextAlign(Paint.Align.CENTER);
    fillPaint.setColor(0xff000000);
    fillPaint.setTypeface(overrideFont);
    // With screenHeight 800, the text is 48 px tall and rises 8 px per step, 200 px in total over
    // roughly 750 ms.
    fillPaint.setTextSize(screenHeight * 0.06f);

    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setTextAlign(Paint.Align.CENTER);
    strokePaint.setColor(0xffffffff);
    strokePaint.setTypeface(overrideFont);
    strokePaint.setStrokeWidth(3f);
    strokePaint.setTextSize(screenHeight * 0.06f);

    riseStep = (int) (screenHeight * 0.01f);  // 移动步长
  }

  public final void draw(Canvas window)
  {
    if (finished)
    {
      return;
    }

    long time = System.currentTimeMillis();
    if (time - lastFrameTime >= 30)
    {
      lastFrameTime = time;
      textY -= riseStep;
      frameCount++;
      if (frameCount == 25)
      {  // 时长约750ms
        finished = true;
      }
    }

    // The white stroke goes first and the black fill on top of it, giving outlined text centered
    // on textX.
    window.drawText(text, textX, textY, strokePaint);
    window.drawText(text, textX, textY, fillPaint);
  }
}

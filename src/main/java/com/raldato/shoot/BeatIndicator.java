/*
 * Animates a beat marker that hops out from a center spot and back, drawn over a watch image. Each
 * draw call advances the state by wall-clock time unless frozen is set. Away from center it steps
 * through directions every 100 ms. At center it waits intervalMs and plays sound 3 on each return.
 * Callers read dirX/dirY, set frozen, and change the wait through limitInterval and slowDown.
 */
package com.raldato.shoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BeatIndicator
{
  public boolean frozen;

  /**
   * Offsets in screen axes, where y grows downward: up, down, left, right, then center. The last
   * row must stay {0,0}, because landing on it is what ends a cycle in draw.
   */
  public static final int[][] directions =
  {
    { 0, -1 },
    { 0, 1 },
    { -1, 0 },
    { 1, 0 },
    { 0, 0 }
  };

  public  int dirX     = 0;
  public  int dirY     = 0;
  private int stepIndex;

  private int intervalMs;
  private int staticX;
  private int staticY;
  private int dynamicX;
  private int dynamicY;
  private int stepX;
  private int stepY;
  private Bitmap staticBeat;
  private Bitmap dynamicBeat;
  private Bitmap watch;

  private SoundManager sound;

  public BeatIndicator(Bitmap staticBeat, Bitmap dynamicBeat, Bitmap watch,
      SoundManager sound)
  {
    this.staticBeat = staticBeat;
    this.dynamicBeat = dynamicBeat;
    this.watch = watch;
    this.sound = sound;

    int watchWidth = watch.getWidth();
    int watchHeight = watch.getHeight();
    int staticWidth = this.staticBeat.getWidth();  // 固定图
    int staticHeight = this.staticBeat.getHeight();

    staticY = (int) (watchHeight * 0.14f);  // 关键定位
    staticX = watchWidth / 2 - staticWidth / 2;

    // Step sizes scale with the watch image. For example, a 300x200 watch gives 60 px horizontal
    // and 24 px vertical hops.
    stepX = (int) (watchWidth * 0.2f);  // 长因子 0.2
    stepY = (int) (watchHeight * 0.12f);  // 高因子 0.12

    dynamicX = watchWidth / 2 - dynamicBeat.getWidth() / 2;
    // Centers the moving marker on the fixed marker, so the two coincide when the direction is
    // {0,0}.
    dynamicY = staticY + staticHeight / 2 - dynamicBeat.getHeight() / 2;

    intervalMs = 500;  // 默认停留时间
  }

  public final void recycle()
  {
    if (staticBeat != null)
    {
      staticBeat.recycle();
      staticBeat = null;
    }
    if (dynamicBeat != null)
    {
      dynamicBeat.recycle();
      dynamicBeat = null;
    }
    if (watch != null)
    {
      watch.recycle();
      watch = null;
    }
  }

  private long lastCycleTime;
  private long lastStepTime;
  private long lastTickTime;

  public final void draw(Canvas window)
  {
    if (!frozen)
    {
      long time = System.currentTimeMillis();

      // Runs whenever the clock has not gone backward, so each unfrozen frame lifts the wait back
      // to at least 500 ms. The 1500 set by slowDown survives, but the 100 from limitInterval is
      // undone on the next unfrozen frame.
      if (time - lastTickTime >= 0)
      {
        lastTickTime = time;
        if (intervalMs < 500)  // 恢复最慢速度
        {
          intervalMs = 500;
        }
      }

      // Away from center the marker moves every 100 ms through up, down, left, right and back to
      // center, about 400 ms per excursion.
      if (dirX != 0 || dirY != 0)  // 滴答一次
      {
        if (time - lastStepTime >= 100)  // 100ms
        {
          if (stepIndex >= directions.length - 1)
          {
            stepIndex = 0;
          }
          else
          {
            stepIndex++;
          }
          dirX = directions[stepIndex][0];  // 指向
          dirY = directions[stepIndex][1];
          lastStepTime = time;
          if (dirX == 0 && dirY == 0)  // 回到中心
          {
            lastCycleTime = time;
            if (sound != null)
            {
              sound.play(3);
            }
          }
        }
      }
      else if (time - lastCycleTime >= intervalMs)
      {  // 中心停留时间
        // At center the marker waits intervalMs from its last arrival. lastCycleTime starts at 0,
        // so the first unfrozen frame moves at once, to index 1 (down).
        if (stepIndex >= directions.length - 1)
        {
          stepIndex = 0;
        }
        else
        {
          stepIndex++;
        }
        dirX = directions[stepIndex][0];
        dirY = directions[stepIndex][1];
        lastStepTime = time;
        if (dirX == 0 && dirY == 0)  // 回到中心
        {
          lastCycleTime = time;
          if (sound != null)
          {
            sound.play(3);
          }
        }
      }
    }
    // The watch is painted last, so it covers both markers.
    window.drawBitmap(staticBeat, staticX, staticY, null);
    window.drawBitmap(dynamicBeat, dynamicX + stepX * dirX, dynamicY + stepY
        * dirY, null);
    window.drawBitmap(watch, 0, 0, null);
  }

  public final void limitInterval()
  {
    if (intervalMs > 100)
    {
      intervalMs = 100;
    }
  }

  /**
   * 1500 is above the 500 floor enforced in draw, so this slower wait persists.
   */
  public final void slowDown()
  {
    intervalMs = 1500;
  }
}

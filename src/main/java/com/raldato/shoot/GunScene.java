/*
 * Runs the shooting view: a draggable gun, a dark backdrop outside it, a bottom-right fire button,
 * a BeatIndicator and three CountButtons. handleMotionEvent maps pointers onto dispatchTouch. A
 * fire press while gunReady sets targetX/targetY from the gun center, the beat direction, distCoef
 * and random jitter. It then starts recoil, freezes the beat and starts the flash. draw must run
 * every frame; it expires those timed states before painting. The buttons are used without null
 * checks, so they must be assigned before the first touch or draw.
 */
package com.raldato.shoot;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Random;

public final class GunScene
{
  /**
   * Current on-screen bounds of the gun. While recoilState is 1 they describe the shot image,
   * otherwise the default image.
   */
  public int gunLeft;
  public int gunTop;
  public int gunRight;
  public int gunBottom;
  /**
   * Shots remaining. Each shot takes one and each registered bonus tap adds one; firing needs it
   * nonzero.
   */
  public int ammo;
  public int aimX;
  public int aimY;
  public int targetX;
  public int targetY;
  public boolean fired;
  public boolean hideBackdrop;
  public BeatIndicator beatIndicator;
  public CountButton hintButton;
  public CountButton bonusButton;
  public CountButton menuButton;
  /**
   * Pointer ids that own the fire button and the gun drag; -1 means none.
   */
  private int firePointerId = -1;
  private int gunPointerId = -1;
  private SoundManager sound;
  private final Random random = new Random();

  private Bitmap overlay;
  private Paint overlayPaint;
  private Bitmap gunDefault;
  private Bitmap gunShot;
  private Bitmap fireDefault;
  private Bitmap firePressedBitmap;
  private int gunWidth;
  private int gunHeight;
  private int gunHalfWidth;
  private int gunHalfHeight;

  private Vibrator vibrator;
  private Context context;

  private boolean flashing;
  private long    flashStartTime;

  private int shotWidth;
  private int shotHeight;

  private int shotSoundId;

  private int     fireHeight;
  private int fireX;
  private int minX;
  private int maxX;
  private int minY;
  private int maxY;
  private int moveStep;

  private long        lastShotTime;

  /**
   * 1 while the recoil image is shown; draw sets it back to 0 after 300 ms.
   */
  private int recoilState;

  private long recoilStartTime;

  /**
   * 1 draws the pressed fire-button image. It is cleared on lift, on sliding off the button, or
   * gunReadyDelay after the last press.
   */
  private int firePressed;

  /**
   * Finger position relative to the gun's top-left when the drag began, so the gun does not jump
   * under the finger.
   */
  private int dragOffsetX;
  private int dragOffsetY;

  private int     screenHeight;
  private int     screenWidth;
  private long    gunReadyDelay;
  private boolean gunReady = true;
  private int     offsetRange;

  private int     overlayX;
  private int     overlayY;

  private Paint   textPaint;
  private boolean showWind;
  private String  windLabel;

  private int     defaultTextX;
  private int     defaultTextY;
  private int     shotTextX;
  private int     shotTextY;

  private float   heartBeatCoef;
  private float   distCoef;
  private float ranOffsetCoef;

  public boolean  trackAim = false;

  private long    lastAimTime;

  private static GunScene instance = null;

  public GunScene(HashMap<String, Bitmap> imageMap, SoundManager sound,
      Vibrator vibrator, int shotSoundId, int screenHeight, int screenWidth,
      HashMap<String, Object> runtimeConfig, int windDirection, Bitmap overlay)
  {
    // Each key must be present with exactly this boxed type. A missing key unboxes null and throws
    // NullPointerException; a wrong type throws ClassCastException.
    heartBeatCoef = (Float) runtimeConfig.get("HEART_BEAT_COEF");  // 全体心跳速度
    distCoef = (Float) runtimeConfig.get("DIST_COEF");  // 全体远近调节
    ranOffsetCoef = (Float) runtimeConfig.get("RAN_OFFSET_COEF"); // 随机系数
    gunReadyDelay = (Long) runtimeConfig.get("GUN_READY");  // 多长时间子弹就绪
    showWind = (Boolean) runtimeConfig.get("SHOW_WIND");    // 是否显示风向
    this.screenHeight = screenHeight;
    this.screenWidth = screenWidth;

    this.vibrator = vibrator;
    this.sound = sound;
    this.shotSoundId = shotSoundId;

    overlayPaint = new Paint();
    overlayPaint.setStyle(Paint.Style.FILL);
    overlayPaint.setColor(0xdd000000);

    gunDefault = imageMap.get("gun_default");
    gunShot = imageMap.get("gun_shot");  // 开枪
    fireDefault = imageMap.get("fire_default");  // 发射按钮
    firePressedBitmap = imageMap.get("fire_pressed");

    gunWidth = gunDefault.getWidth();
    gunHeight = gunDefault.getHeight();

    shotWidth = gunShot.getWidth();
    shotHeight = gunShot.getHeight();

    if (showWind)  // 显示风量参考
    {
      textPaint = new Paint();
      textPaint.setAntiAlias(true);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setFakeBoldText(true);
      textPaint.setColor(Color.parseColor("#339933"));
      textPaint.setTextSize((int) (gunHeight * 0.08f));  // 风量参考 <<

      // Text anchor as a fraction of the gun image, added to gunLeft/gunTop in draw. For example,
      // a 400x300 gun puts it at (238, 64).
      defaultTextX = (int) (gunWidth * 0.595f);
      defaultTextY = (int) (gunHeight * 0.215f);

      shotTextX = (int) (shotWidth * 0.595f);
      shotTextY = (int) (shotHeight * 0.215f);

      // windDirection -1 shows "<<" and 1 shows ">>"; any other value keeps "no".
      windLabel = "no";
      if (windDirection != -1)
      {
        if (windDirection == 1)
        {
          windLabel = ">>";
        }
      }
      else
      {
        windLabel = "<<";
      }
    }

    gunHalfWidth = gunWidth / 2;  // 枪图片
    gunHalfHeight = gunHeight / 2;
    gunLeft = screenWidth / 2 - gunHalfWidth;  // 对准屏幕中心
    gunTop = screenHeight / 2 - gunHalfHeight;
    gunRight = gunLeft + gunWidth;
    gunBottom = gunTop + gunHeight;

    fireHeight = fireDefault.getHeight();  // 发射按钮
    fireX = screenWidth - fireDefault.getWidth();

    // The gun may hang 60% of its size past the left, right and top edges, but its top stays at
    // least half its height above the bottom. For example, a 500 px gun on a 1000 px wide screen
    // keeps its left edge at or above -300 and its right edge at or below 1300.
    int overhang = (int) (gunWidth * 0.6);  // 枪可移出屏幕的距离
    minX = -overhang;
    maxX = screenWidth + overhang;
    overhang = (int) (gunHeight * 0.6);
    minY = -overhang;
    maxY = screenHeight - gunHalfHeight;  // 屏幕高度 - 枪半高

    // Upward kick per shot, e.g. 32 px on an 800 px tall screen.
    moveStep = (int) (screenHeight * 0.04f); // 枪后退4%

    // Upper bound of the final random jitter of each shot, as a share of screen height.
    offsetRange = (int) (screenHeight * ranOffsetCoef);  // 远去偏移

    beatIndicator = new BeatIndicator(imageMap.get("static_beat"),
        imageMap.get("dynamic_beat"), imageMap.get("watch"), sound);

    if (overlay != null)
    {
      // Centers the overlay on the shot image; the offsets are added to gunLeft/gunTop when it is
      // drawn.
      overlayX = shotWidth / 2 - overlay.getWidth() / 2;
      overlayY = shotHeight / 2 - overlay.getHeight() / 2;
      this.overlay = overlay;
    }

    instance = this;  // 静态实例
  }

  @TargetApi(5)
  public final void handleMotionEvent(MotionEvent event)
  {
    int pointerCount = event.getPointerCount();
    int action = event.getAction();
    if (pointerCount > 1)
    {
      // With several pointers, the bits under ACTION_POINTER_ID_MASK are taken as the pointer id
      // and resolved to an index. The event is dispatched only if findPointerIndex finds it.
      int actionCode = action & MotionEvent.ACTION_MASK;
      int pointerId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>>
        MotionEvent.ACTION_POINTER_ID_SHIFT;
      int pointerIndex = event.findPointerIndex(pointerId);
      if (pointerIndex != -1)
      {
        dispatchTouch(event.getX(pointerIndex), event.getY(pointerIndex),
            actionCode, pointerId);
      }
      if (pointerCount > 0)
      {
        // When the acting pointer is not at index 0, pointer 0 is also dispatched. It goes as a
        // DOWN if it owns the fire button, otherwise as a MOVE so a held drag keeps following it.
        if (pointerIndex != 0)
        {
          int firstPointerId = event.getPointerId(0);
          int type = (firstPointerId == firePointerId) ?
            MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
          dispatchTouch(event.getX(0), event.getY(0), type, firstPointerId);
        }
      }
    }
    else
    {
      // With a single pointer, the raw action passes through with pointer id 0.
      dispatchTouch(event.getX(), event.getY(), action, 0);
    }
  }

  private void dispatchTouch(float x, float y, int action, int pointerId)
  {
    switch (action)
    {
      case MotionEvent.ACTION_CANCEL :
      case MotionEvent.ACTION_OUTSIDE :
      case MotionEvent.ACTION_POINTER_UP :
      case MotionEvent.ACTION_UP :
        // A lifted or cancelled pointer gives up whichever role it held.
        if (pointerId == firePointerId)
        {
          firePointerId = -1;
          firePressed = 0;
        }
        if (pointerId == gunPointerId)
        {
          gunPointerId = -1;
        }
        break;
      case MotionEvent.ACTION_DOWN :
      case MotionEvent.ACTION_POINTER_DOWN :
        // 如果是点在发射按钮上，则激活按钮
        if (isOnFireButton(x, y))
        {
          // Any press on the button claims it, even with no ammo, so a later MOVE off the button
          // can release it.
          firePointerId = pointerId;
          if (ammo != 0)  // 按键起作用
          {
            firePressed = 1;  // 按下发射按钮
            // Set on every press with ammo, so the pressed image lasts gunReadyDelay from the
            // latest press, not the latest shot.
            lastShotTime = System.currentTimeMillis();
            if (gunReady)
            {  // 可以开枪

              if (sound != null)
              {
                sound.play(shotSoundId);  // 播放枪响
              }

              if (vibrator != null)
              {  // 震一下
                vibrator.vibrate(80);
              }

              ammo--;
              fired = true;

              targetX = gunLeft + gunHalfWidth;
              targetY = gunTop + gunHalfHeight;

              int dist = screenHeight - targetY;  // 屏幕底部 - 枪中心 = 枪底部高
              // Beat jitter grows with the gap between the gun center and the screen bottom. For
              // example, screenHeight 800, center y 400 and heartBeatCoef 0.5 give range 200,
              // xOffset 0..199 and yOffset 0..99.
              int range = (int) (dist * heartBeatCoef);  // 偏移大小系数
              int xOffset = range <= 0 ? 0 : random.nextInt(range);  // 随机偏移

              int whichSide = random.nextInt(2);
              int yRange = range / 2;  // 随机偏移
              int yOffset = yRange > 0 ? random.nextInt(yRange) : 0;

              // Pushes the shot along the beat direction by range minus yOffset, 101..200 px in
              // that example. It also jitters the shot by up to xOffset across that direction.
              // With the beat at center, neither axis changes.
              if (beatIndicator.dirX != 0)
              {  // 取心跳x轴
                targetX += (range - yOffset) * beatIndicator.dirX;
                targetY += whichSide == 1 ? -xOffset : xOffset;
              }
              else if (beatIndicator.dirY != 0)
              {  // 取心跳y轴
                targetY += (range - yOffset) * beatIndicator.dirY;
                targetX += whichSide == 1 ? -xOffset : xOffset;
              }

              // Caps the beat wait at 100 ms; the next unfrozen BeatIndicator.draw raises it back
              // to 500.
              beatIndicator.limitInterval();

              // Moves the target toward the bottom by distCoef of the remaining gap. For example,
              // y 400 on an 800 px screen with distCoef 0.25 becomes 500; draw uses the same
              // projection for aimX/aimY.
              dist = (int) ((screenHeight - targetY) * distCoef);
              targetY += dist;

              // Final jitter on each axis stays below offsetRange, each with an independent random
              // sign.
              xOffset = offsetRange <= 0 ? 0 : random.nextInt(offsetRange);
              yOffset = offsetRange <= 0 ? 0 : random.nextInt(offsetRange);

              whichSide = random.nextInt(2);  // 随机方向
              int whichSide2 = random.nextInt(2);

              targetX += whichSide == 1 ? -xOffset : xOffset;
              targetY += whichSide2 == 1 ? -yOffset : yOffset;

              recoilState = 1;

              recoilStartTime = lastShotTime;
              
              // The kick is clamped at minY and is not undone when recoil ends.
              if (gunTop - moveStep <= minY)
              {  // 不能超出上侧时
                gunTop = minY;
              }
              else
              {  // 可以后退时
                gunTop -= moveStep;
              }
              
              // Grows the bounds to the shot image around the same center; draw reverses exactly
              // this shift after 300 ms.
              gunLeft -= (shotWidth - gunWidth) / 2;
              gunTop -= (shotHeight - gunHeight) / 2;
              gunRight = gunLeft + shotWidth;
              gunBottom = gunTop + shotHeight;

              // Blocks further shots and freezes the beat until draw sees gunReadyDelay pass since
              // recoilStartTime.
              gunReady = false;
              beatIndicator.frozen = true;

              flashing = true;
              flashStartTime = lastShotTime;
            }
          }
        }
        // 如果是点在枪图片上，则记录触控点
        else if (isOnGun(x, y))
        {  // 在枪的事件
          // Reached only when the touch missed the fire button, so one press never both fires and
          // grabs the gun.
          gunPointerId = pointerId;
          // 以左上角为基准
          dragOffsetX = (int) (x - gunLeft);
          dragOffsetY = (int) (y - gunTop);
        }

        // All three buttons are tested on every press, whatever the fire and gun checks found.
        if (hintButton.highlighted)
        {
          // Once highlighted, a tap on the hint button with count 0 posts message 12 when
          // Config.continueEnabled.
          if (hintButton.contains(x, y) && hintButton.count == 0)
          {
            if (Config.continueEnabled)
            {
              Message msg = new Message();
              msg.what = 0;
              msg.arg1 = 12; // HINT
              msg.obj = 0;
              GameActivity.mContinueHandler.sendMessage(msg);
            }
          }
        }
        else
        {  // 是否点击了提示按钮
          // A registered tap sets the beat wait to 1500 ms and highlights the button, which sends
          // later taps to the branch above.
          hintButton.onTap(x, y);
          if (hintButton.tapped)
          {
            beatIndicator.slowDown();
            hintButton.highlighted = true;
          }
        }

        // 是否点击了奖励按钮
        if (bonusButton.highlighted)
        {
          // Unlike the hint and menu buttons, any tap inside posts, with no count check.
          if (bonusButton.contains(x, y))
          {
            if (Config.continueEnabled)
            {
              Message msg = new Message();
              msg.what = 0;
              msg.arg1 = 13; // BONUS
              msg.obj = 0;
              GameActivity.mContinueHandler.sendMessage(msg);
            }
          }
        }
        else
        {
          // Each registered tap adds one shot. The button is highlighted only once count reaches
          // 0, so earlier taps keep landing here.
          bonusButton.onTap(x, y);
          if (bonusButton.tapped)
          {
            if (bonusButton.count == 0)
            {
              bonusButton.highlighted = true;
            }
            ammo += 1;
          }
        }

        // 是否点击了菜单按钮
        if (menuButton.highlighted)
        {
          // Same pattern as the hint button, posting message 14.
          if (menuButton.contains(x, y) && menuButton.count == 0)
          {
            if (Config.continueEnabled)
            {
              Message msg = new Message();
              msg.what = 0;
              msg.arg1 = 14; // MENU
              msg.obj = 0;
              GameActivity.mContinueHandler.sendMessage(msg);
            }
          }
        }
        else
        {
          // The first registered tap only highlights the button; the message is posted on a later
          // tap.
          menuButton.onTap(x, y);
          if (menuButton.tapped)
          {
            menuButton.highlighted = true;
          }
        }
        break;
      case MotionEvent.ACTION_MOVE :
        // The gun follows only while the finger stays inside its current bounds. A move that lands
        // outside leaves the gun where it was.
        if (pointerId == gunPointerId)
        {
          if (isOnGun(x, y))
          {  // 枪多点触控
            int top = (int) (y - dragOffsetY);
            int left = (int) (x - dragOffsetX);

            // Right and bottom use the size of the image being drawn, while the horizontal clamp
            // below uses gunWidth.
            int drawnWidth = gunWidth;
            int drawnHeight = gunHeight;
            if (recoilState != 0)
            {
              drawnWidth = shotWidth;
              drawnHeight = shotHeight;
            }
            int right = gunWidth + left;

            // For example, with minX -300 and maxX 1300 for a 500 px gun, a left of 900 puts the
            // right edge at 1400, so gunLeft becomes 800.
            if (left >= minX)
            {
              if (right > maxX)
              {
                 gunLeft = maxX - gunWidth;
              }
              else
              {
                 gunLeft = left;
              }
            }
            else
            {
               gunLeft = minX;
            }

            if (top >= minY)
            {
              if (top > maxY)
              {
                gunTop = maxY;
              }
              else
              {
                gunTop = top;
              }
            }
            else
            {
              gunTop = minY;
            }

            gunRight = gunLeft + drawnWidth;
            gunBottom = gunTop + drawnHeight;
          }
        }

        // Sliding the fire finger off the button releases it without waiting for a lift.
        if (pointerId == firePointerId)
        {
          if (!isOnFireButton(x, y))
          {
            firePointerId = -1;
            firePressed = 0;
          }
        }

        break;
      default :
        break;
    }
  }

  private boolean isOnFireButton(float x, float y)
  {
    // The button area starts at (fireX, screenHeight - fireHeight) and needs no right or bottom
    // limit, because the button reaches the screen edges.
    return (x >= fireX) && (y >= screenHeight - fireHeight);
  }

  private boolean isOnGun(float x, float y)
  {
    // Inclusive test against the current bounds, which are the shot image's during recoil.
    return (x >= gunLeft) && (x <= gunRight) && 
      (y >= gunTop) && (y <= gunBottom);
  }

  /**
   * Releases the beat indicator, sound, bitmaps, buttons and the static instance, nulling each, so
   * a second call does nothing more.
   */
  public final void recycle()
  {
    if (beatIndicator != null)
    {
      beatIndicator.recycle();
      beatIndicator = null;
    }
    
    if (sound != null)
    {
      sound.release();
      sound = null;
    }
    
    if (gunDefault != null)
    {
      gunDefault.recycle();
      gunDefault = null;
    }
    
    if (gunShot != null)
    {
      gunShot.recycle();
      gunShot = null;
    }
    
    if (fireDefault != null)
    {
      fireDefault.recycle();
      fireDefault = null;
    }
    
    if (firePressedBitmap != null)
    {
      firePressedBitmap.recycle();
      firePressedBitmap = null;
    }
    
    if (hintButton != null)
    {
      hintButton.release();
      hintButton = null;
    }
    
    if (bonusButton != null)
    {
      bonusButton.release();
      bonusButton = null;
    }
    
    if (menuButton != null)
    {
      menuButton.release();
      menuButton = null;
    }
    
    if (overlay != null)
    {
      overlay.recycle();
      overlay = null;
    }
    
    if (instance != null)  // 重置
    {
      instance = null;
    }
  }

  public final void setContext(Context context)
  {
    this.context = context;
  }

  public final void draw(Canvas window)
  {
    long time = System.currentTimeMillis();

    // Timed states are expired before painting, so each frame reflects the current time.
    if (firePressed == 1)  // 待一定时间发射按钮复位
    {
      if (time - lastShotTime > gunReadyDelay)
      {
        firePressed = 0;
      }
    }

    if (recoilState == 1)
    {
      if (time - recoilStartTime > 300)
      {  // 300 之后还原
        recoilState = 0;
        gunLeft += (shotWidth - gunWidth) / 2;
        gunTop += (shotHeight - gunHeight) / 2;
        gunRight = gunLeft + gunWidth;
        gunBottom = gunTop + gunHeight;
      }
    }

    if (!gunReady)  // 等待下一颗子弹
    {
      // Measured from the shot, so the next shot and the beat resume together gunReadyDelay after
      // it.
      if (time - recoilStartTime > gunReadyDelay)  // 经过的时间
      {
        gunReady = true;
        beatIndicator.frozen = false;
      }
    }

    if (flashing)  // 开枪后200ms
    {
      if (time - flashStartTime > 200)
      {
        flashing = false;
      }
    }

    // Every 50 ms, aimX/aimY become where a shot from the gun center would land before beat and
    // random jitter.
    if (trackAim)  // 记录准心
    {
      if (time - lastAimTime >= 50)
      {
        lastAimTime = time;
        int y = gunTop + gunHalfHeight;
        int distance = (int) ((screenHeight - y) * distCoef) + y;
        aimX = gunLeft + gunHalfWidth;
        aimY = distance;
      }
    }

    // The flash overlay is painted first, so the backdrop, gun and the rest paint over it.
    if (overlay != null)
    {
      if (flashing)
      {
        window.drawBitmap(overlay, gunLeft + overlayX, gunTop + overlayY, null);
      }
    }

    // Four non-overlapping strips darken everything outside the gun rectangle. The left strip runs
    // full height, the top strip right of gunLeft, the right strip below gunTop, and the bottom
    // strip between gunLeft and gunRight.
    if (! hideBackdrop)
    {
      if (gunLeft > 0)  // 枪左侧
      {
        window.drawRect(0, 0, gunLeft, screenHeight, overlayPaint);
      }
      if (gunTop > 0)  // 枪上侧
      {
        window.drawRect(gunLeft, 0, screenWidth, gunTop, overlayPaint);
      }
      if (gunRight < screenWidth)  // 枪右侧
      {
        window.drawRect(gunRight, gunTop, screenWidth, screenHeight, overlayPaint);
      }
      if (gunBottom < screenHeight)  // 枪下侧
      {
        window.drawRect(gunLeft, gunBottom, gunRight, screenHeight, overlayPaint);
      }
    }

    if (recoilState == 0)  // 枪图片
    {
      window.drawBitmap(gunDefault, gunLeft, gunTop, null);
    }
    else
    {
      window.drawBitmap(gunShot, gunLeft, gunTop, null);
    }

    // The label keeps a fixed spot on whichever gun image is showing.
    if (showWind)  // 显示风量参考
    {
      int x = 0;
      int y = 0;
      if (recoilState == 0)
      {
        x = defaultTextX;
        y = defaultTextY;
      }
      else
      {
        x = shotTextX;
        y = shotTextY;
      }
      window.drawText(windLabel, x + gunLeft, y + gunTop, textPaint);
    }

    if (firePressed == 0)
    {
      window.drawBitmap(fireDefault, fireX, screenHeight - fireHeight, null);
    }
    else
    {
      window.drawBitmap(firePressedBitmap, fireX, screenHeight - fireHeight, null);
    }

    // The beat indicator and buttons are drawn last, above the gun and backdrop.
    beatIndicator.draw(window);
    hintButton.draw(window);
    bonusButton.draw(window);
    menuButton.draw(window);
  }
}

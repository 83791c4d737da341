/*
 * Holds one level's state and renders it frame by frame through draw. Until ready and loaded are
 * both true, draw sizes a loading screen on its first call and starts a LevelLoader once. After
 * that it paints the level back to front, and it resolves any shot the gun has flagged while
 * holding the gun's lock. The shot point is shifted by the animation unless raw aiming is on, then
 * handleHits scores it against the targets. When the ammo field reaches zero a black wipe crosses
 * the screen and the handler is messaged; an empty gun sets gameOver instead.
 */
package com.raldato.shoot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.yungame.huoxiantuji.yifutongmm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GameState {
	public TargetPanel hudLabel;
	public TargetPanel targetPanel;
	public TargetPanel ammoLabel;
	/**
	 * Counts panel slots not yet replaced. handleHits decrements it before using it as a list
	 * index, so it must be between 1 and targetPanel.items.size() before each hit, or List.get
	 * throws IndexOutOfBoundsException.
	 */
	public int itemCount;
	public int halfTarget;
	public int score;
	public int totalHits;
	public int hits50;
	public int hits100;
	public int hits300;
	public int hits400;
	/**
	 * Decremented once per scored hit; draw completes the level when it reaches zero.
	 */
	public int ammo;
	public int shots;
	/**
	 * These flags are static and so outlive any one instance; the constructor resets them so that
	 * a new level does not start already finished.
	 */
	public static boolean levelComplete = false;
	public static boolean gameOver = false;
	public static boolean gameOverHandled = false;
	public FrameAnimation animation;
	public ExplosionEffect explosion;
	/**
	 * When true, shots and the crosshair use the gun's own coordinates rather than the ones
	 * shifted by FrameAnimation.scaleX. A menu-button tap sets it, and a later shot clears it if
	 * that button is highlighted with a count above zero.
	 */
	private boolean rawAiming = false;
	public boolean showHelp;
	public boolean paused;
	public boolean ready;
	public boolean loaded;
	public Bitmap background;
	public Bitmap effectBitmap;
	public Bitmap overlay;
	public Bitmap crosshairBitmap;
	public int stageIndex;
	public GunScene shooter;
	public ArrayList<AnimatedSprite> targets 			= new ArrayList<AnimatedSprite>();
	public Handler handler;
	
	private ArrayList<BitmapSprite> effects 			= new ArrayList<BitmapSprite>();
	private ArrayList<FloatingText> floatingTexts 		= new ArrayList<FloatingText>();
	/**
	 * Width in pixels of the black wipe. It grows by wipeSpeed each frame after completion, and
	 * once it reaches screenWidth the handler is notified.
	 */
	private int winWipe = 0;
	private int overlayX = 0;
	private int overlayY = 0;
	private Paint hudPaint;
	private Paint textPaint;
	private Paint blackPaint;
	private Typeface typeface;
	
	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int hudY;
	/**
	 * Three percent of the width: on an 800-pixel screen the wipe grows 24 pixels per frame and
	 * covers the screen after 34 frames.
	 */
	private int wipeSpeed;
	private int startTextX;
	private int startTextY;
	private Bitmap loadingBitmap;
	private Bitmap helpBitmap;
	private LevelLoader loader;
	private SharedPreferences prefs;
	private Context context;
	private int level;
	/**
	 * @param context	the Context that need to draw the Bitmap. 
	 */
	public GameState(Context context) {
		gameOver = false;
		gameOverHandled = false;
		levelComplete = false;
		rawAiming = false;
		this.context = context;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(16);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/octin.ttf");
		
		hudPaint = new Paint();
		hudPaint.setAntiAlias(true);
		hudPaint.setStyle(Paint.Style.FILL);
		hudPaint.setColor(Color.WHITE);
		hudPaint.setTextAlign(Paint.Align.LEFT);
		hudPaint.setTypeface(typeface);
		
		blackPaint = new Paint();
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setColor(Color.BLACK);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		level = prefs.getInt("LEVEL", 0);
		// Three sub-levels per level, so LEVEL 2 with SUB_LEVEL 1 gives stage index 7.
		stageIndex = level * 3 + prefs.getInt("SUB_LEVEL", 0);
	}
	
	/**
	 * Scores every target hit by a shot at (srcX, srcY).
	 */
	private void handleHits(int srcX, int srcY, Canvas canvas) {
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// The icon is 5% of the width by 8.3% of the height, for example 40 by 39 pixels on an 800
		// by 480 screen.
		int labelTargetWidth = (int) (screenWidth * 0.05f);
		int labelTargetHeight = (int) (screenHeight * 0.083f);
		int points = 0;
		String text = "";
		for (AnimatedSprite target : targets) {
			// Results 1 to 4 score 50, 100, 300 or 400 points. Any other nonzero result scores 0
			// but still counts as a hit, uses up a panel slot and gets the first icon.
			int result = target.checkHit(srcX, srcY);
			if (result != 0) {
				String pkg = context.getPackageName();
				Resources res = context.getResources();
				if (result == 1) {
					points = 50;
					text = "+50 " + res.getText(R.string.gd_hits);
					hits50++;
				} else if (result == 2) {
					points = 100;
					text = "+100 " + res.getText(R.string.fn_hits);
					hits100++;
				} else if (result == 3) {
					points = 300;
					text = "+300 " + res.getText(R.string.pf_hits);
					hits300++;
				} else if (result == 4) {
					points = 400;
					text = "+400 " + res.getText(R.string.hs_hits);
					hits400++;
				} else {
					points = 0;
				}
				
				// The slot at the new itemCount is removed and a fresh icon is appended at the
				// same x and y, so list order changes while on-screen positions do not. Results 1
				// and 2 share one icon.
				itemCount --;
				List<PositionedBitmap> items = targetPanel.items;
				PositionedBitmap item = items.get(itemCount);
				items.remove(itemCount);
				Bitmap icon = null;
				if(result == 1 || result == 2) {
					icon = LevelLoader.drawToBitmap(res.getDrawable(res.getIdentifier("target_one", "drawable", pkg)),
							labelTargetWidth, labelTargetHeight, Bitmap.Config.ARGB_8888);
				}
				else if(result == 3) {
					icon = LevelLoader.drawToBitmap(res.getDrawable(res.getIdentifier("target_two", "drawable", pkg)),
							labelTargetWidth, labelTargetHeight, Bitmap.Config.ARGB_8888);
				}
				else if(result == 4) {
					icon = LevelLoader.drawToBitmap(res.getDrawable(res.getIdentifier("target_three", "drawable", pkg)),
							labelTargetWidth, labelTargetHeight, Bitmap.Config.ARGB_8888);
				}
				else {
					icon = LevelLoader.drawToBitmap(res.getDrawable(res.getIdentifier("target_one", "drawable", pkg)),
							labelTargetWidth, labelTargetHeight, Bitmap.Config.ARGB_8888);
				}
				items.add(new PositionedBitmap(icon, item.getX(), item.getY()));
				targetPanel.drawItems(canvas);
				floatingTexts.add(new FloatingText(srcX, srcY, screenHeight, typeface, text));
				// Every target that reports a hit is counted, so one shot that crosses several
				// targets scores each of them.
				ammo--;
				score += points;
				totalHits++;
			}
		}
	}
	
	private void drawEffects(Canvas canvas) {
		for (BitmapSprite e : effects) {
			e.draw(canvas);
		}
	}
	private void drawTargets(Canvas canvas) {
		for (AnimatedSprite s : targets) {
			s.draw(canvas);
		}
	}
	
	private void drawFloatingTexts(Canvas canvas) {
		Iterator<FloatingText> it = floatingTexts.iterator();
		while (it.hasNext()) {
			FloatingText t = it.next();
			if (t.finished) {
				it.remove();
			} else {
				t.draw(canvas);
			}
		}
	}
	
	/**
	 * Make every Bitmap point to null.
	 */
	public final void release() {
		context = null;
		loader = null;
		if(shooter != null) {
			shooter.recycle();
		}
		if(background != null) {
			background.recycle();
			background = null;
		}
		if(overlay != null) {
			overlay.recycle();
			overlay = null;
		}

		Iterator<BitmapSprite> effectIterator = effects.iterator();
		while(effectIterator.hasNext()) {
			effectIterator.next().recycle();
		}
		effects.clear();
		
		Iterator<AnimatedSprite> targetIterator = targets.iterator();
		while (targetIterator.hasNext()) {
			targetIterator.next().recycle();
		}
		targets.clear();
	
		if(effectBitmap != null) {
			effectBitmap.recycle();
			effectBitmap = null;
		}
		
		if(ammoLabel != null) {
			ammoLabel.release();
			ammoLabel = null;
		}
		
		if(targetPanel != null) {
			// TargetPanel.release frees only the panel's own bitmap, so the item bitmaps are
			// recycled here one by one.
			TargetPanel panel = targetPanel;
			for (PositionedBitmap item : panel.items) {
				item.recycle();
			}
			panel.items.clear();
			targetPanel = null;
		}
		
		if(hudLabel != null) {
			hudLabel.release();
			hudLabel = null;
		}
	
		if(animation != null) {
			animation.release();
			animation = null;
		}
		
		if(explosion != null) {
			explosion.release();
			explosion = null;
		}
		
		if(crosshairBitmap != null){
			crosshairBitmap.recycle();
			crosshairBitmap = null;
		}
		if(helpBitmap != null) {
			helpBitmap.recycle();
			helpBitmap = null;
		}
	}
	
	/**
	 * Draw on Canvas.
	 */
	public final void draw(Canvas canvas) {
		if(ready && loaded) {
			if(loadingBitmap != null){
				loadingBitmap.recycle();
				loadingBitmap = null;
			}
			//once the wipe covers the screen, the finished level is reported
			if(winWipe >= screenWidth) {
				//目前关卡完成，将关卡完成信息发送给主界面执行
				if (handler != null) {
					// The handler is cleared after sending, so the completion message goes out at
					// most once even though later frames keep reaching this branch.
					Message message = new Message();
					handler.sendMessage(message);
					handler = null;
				}
			} else {
				canvas.drawBitmap(background, 0, 0, null);
				drawEffects(canvas);
				drawTargets(canvas);
				if (overlay != null) {
					canvas.drawBitmap(overlay, overlayX, overlayY, null);
				}
				explosion.draw(canvas);
				//the gun can only be operated by the one who get the lock of it
				synchronized (shooter) {
					shooter.draw(canvas);
					// fired is cleared after one resolution, so each shot is processed only once:
					// a hit mark is added, the explosion restarts at the shot point, and the
					// targets are scored.
					if (shooter.fired) {
						int sx;
						int sy;
						if (rawAiming) {
							sx = shooter.targetX;
							sy = shooter.targetY;
						} else {
							// scaleX shifts x in proportion to how far y lies above the base line.
							// With scale 0.1, baseY 400, active 1 and y 300, x moves right by 10.
							sx = animation.scaleX(shooter.targetX, shooter.targetY);
							sy = shooter.targetY;
						}
						effects.add(new BitmapSprite(sx, sy, effectBitmap));
						explosion.start(sx, sy);
						handleHits(sx, sy, canvas);
						shooter.fired = false;
						shots++;
						// Three or fewer rounds turn the ammo label red; onTouch sets it back to
						// black after a bonus tap leaves more than three.
						if (shooter.ammo <= 3) {
							ammoLabel.fillPaint.setColor(Color.parseColor("#FF3333"));
						}
						// A highlighted hint or menu button is unhighlighted only when its count
						// is above zero; the menu button also ends raw aiming.
						if (shooter.hintButton.highlighted) {
							if (shooter.hintButton.count > 0) {
								shooter.hintButton.highlighted = false;
							}
						}
						if (shooter.menuButton.highlighted) {
							if (shooter.menuButton.count > 0) {
								shooter.menuButton.highlighted = false;
								rawAiming = false;
							}
						}
					}
					if (crosshairBitmap != null) {
						int csx = shooter.aimX;
						int csy = shooter.aimY;
						if (!rawAiming) {
							csx = animation.scaleX(csx, csy);
						}
						// Subtracting halfTarget centres the crosshair on the aim point.
						canvas.drawBitmap(crosshairBitmap, csx - halfTarget, csy - halfTarget, null);
					}
					ammoLabel.drawLabel(canvas, String.valueOf(shooter.ammo));
					animation.draw(canvas);
					targetPanel.drawItems(canvas);
					// Completion is checked first, so if both counters reach zero in the same
					// frame the level counts as complete and gameOver stays false.
					if (!levelComplete) {
						if (ammo == 0) {
							levelComplete = true;
						} else {
							if (shooter.ammo == 0) {
								gameOver = true;
							}
						}
					}
				}
				drawFloatingTexts(canvas);
				
				// gameOverHandled limits the continue message to one per game over, and it is sent
				// only when Config.continueEnabled is set.
				if (gameOver && !gameOverHandled) {
					gameOverHandled = true;
					if (Config.continueEnabled) {
						Message message = new Message();
						message.what = 0;
						message.arg1 = 17;
						message.obj = 0;
						GameActivity.mContinueHandler.sendMessage(message);
					}
				}
				if (levelComplete) {
					winWipe += wipeSpeed;
				}
			}
			// The wipe is drawn on both branches, so the screen stays black after the wipe has
			// covered it.
			if (levelComplete) {
				canvas.drawRect(0, 0, winWipe, screenHeight, blackPaint);
			}
			
			
			if (showHelp) {
				if (helpBitmap == null) {
					Resources res = context.getResources();
					helpBitmap = LevelLoader.drawToBitmap(
							res.getDrawable(res.getIdentifier("help", "drawable", context.getPackageName())),
							screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
				}
				canvas.drawBitmap(helpBitmap, 0, 0, null);
			}
		} 
		//display the loading page
		else {
			// A zero height means the screen has not been measured yet. On 800 by 480, the bar
			// then starts at y 441, the text sits 4 pixels in from the left and bottom edges, and
			// the wipe step is 24.
			if (screenHeight == 0) {
				screenWidth = canvas.getWidth();
				screenHeight = canvas.getHeight();
				centerX = screenWidth / 2;
				hudY = (int) (screenHeight - screenHeight * 0.080f);
				int padding = (int) (screenHeight * 0.01f);
				startTextX = padding;
				startTextY = screenHeight - padding;
				hudPaint.setTextSize(screenHeight * 0.06f);
				wipeSpeed = (int) (screenWidth * 0.03f);
			}
			if (loader == null) {
				loader = new LevelLoader(this, screenWidth, screenHeight, context);
				loader.start();
			}
			if (loadingBitmap == null) {
				Resources res = context.getResources();
				loadingBitmap = LevelLoader.drawToBitmap(
						res.getDrawable(res.getIdentifier("loading_game", "drawable", context.getPackageName())),
						screenWidth, screenHeight, Bitmap.Config.RGB_565);
			}
			canvas.drawBitmap(loadingBitmap, 0, 0, null);
			canvas.drawRect(0, hudY, screenWidth, screenHeight, blackPaint);
			// The start text replaces the loading text once ready is set, even while loaded is
			// still false.
			if (ready) {
				canvas.drawText(context.getString(R.string.start), startTextX, startTextY, hudPaint);
			} else {
				canvas.drawText(context.getString(R.string.loading), startTextX, startTextY, hudPaint);
			}
		}
	}


	
	public final void onTouch(MotionEvent e) {
		// Touches are ignored after the level completes or while the help image is shown.
		if (!levelComplete) {
			if (!showHelp) {
				shooter.handleMotionEvent(e);
				int stringId = 0;
				// The else-if chain handles only one tapped button per event; any other tapped
				// flag stays set for a later call.
				if (shooter.hintButton.tapped) {
					stringId = R.string.bonus_1_title;
					SharedPreferences.Editor editor = prefs.edit();
					// The button's count is committed at once under its own key, its flag is
					// cleared, and its title is shown in a toast.
					editor.putInt("ITEM_1_COUNTER", shooter.hintButton.count);
					editor.commit();
					shooter.hintButton.tapped = false;
				} else if (shooter.bonusButton.tapped) {
					stringId = R.string.bonus_2_title;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("ITEM_0_COUNTER", shooter.bonusButton.count);
					editor.commit();
					shooter.bonusButton.tapped = false;
					if (shooter.ammo > 3) {
						ammoLabel.fillPaint.setColor(Color.BLACK);
					}
				} else if (shooter.menuButton.tapped) {
					stringId = R.string.bonus_3_title;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("ITEM_2_COUNTER", shooter.menuButton.count);
					editor.commit();
					shooter.menuButton.tapped = false;
					// A menu-button tap switches to raw aiming until draw clears it after a
					// qualifying shot.
					rawAiming = true;
				} 
				if (stringId != 0) {
					Toast.makeText(context, context.getString(stringId), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}

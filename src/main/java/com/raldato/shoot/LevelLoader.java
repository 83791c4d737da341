/*
 * Builds a level's bitmaps and game objects on a background thread and hands them to a GameState.
 * run reads the level, sub-level and gun number from the default shared preferences, then draws
 * the background, overlay, flashes, HUD icons and gun images at sizes taken as fractions of the
 * screen. It then calls loadLevel, which parses the level's XML layout into target sprites and the
 * flag animation. The target panel and GunScene are built after that, because they read itemCount
 * and animation that loadLevel sets. run ends by setting ready and clearing its game and context
 * references, so each loader can run only once.
 */
package com.raldato.shoot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.yungame.huoxiantuji.yifutongmm.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds the GameState to fill and the screen size in pixels that scales every bitmap.
 */
public final class LevelLoader extends Thread {
	private Context context;
	private GameState game;
	private final Random random = new Random();
	private int width;
	private int height;

	public LevelLoader(GameState game, int width, int height, Context context) {
		this.game = game;
		this.width = width;
		this.height = height;
		this.context = context;
	}

	/**
	 * Returns 2000 for every level, since the switch has only a default branch.
	 */
	public static int getDelay(int level) {
		switch (level) {
		default:
			return 2000;
		}
	}

	/**
	 * Stretches the drawable to exactly width by height through setBounds, which also leaves those
	 * bounds on the drawable, and paints it into a new bitmap of the given config.
	 */
	public static Bitmap drawToBitmap(Drawable drawable, int width, int height,
			Config config) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * type names an XML resource such as "level_2_1". Each target start tag stores five fractional
	 * attributes, read by position as x, y, width, height and move. The text node after it names
	 * the sprite and uses the values last stored.
	 */
	private void loadLevel(String type, SoundManager soundManager, float coef,
			boolean fasterMovement) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		String name;
		Bitmap[] result;
		Bitmap[] flagBitmaps;
		int targetWidth;
		int targetHeight;
		// Each target sprite has five frames, drawn from drawables named like "duck_0" to
		// "duck_4".
		int phase = 5;
		// Counts only target sprites; the flag or vane entry is not counted.
		int count = 0;
		float distX = 0f, distY = 0f, distWidth = 0f, distHeight = 0f, distMove = 0f;
		int variant;
		XmlResourceParser parser = res.getXml(res.getIdentifier(type, "xml",
				pkg));
		// Only END_DOCUMENT ends the loop, or a parser that cannot advance. parser.next() at the
		// bottom advances it, and the catch does when a node fails.
		while (true) {
			try {
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (parser.getEventType() == XmlPullParser.START_TAG) {
					name = parser.getName();
					if (name.equals("target")) {
						distX = Float.parseFloat(parser.getAttributeValue(0));
						distY = Float.parseFloat(parser.getAttributeValue(1));
						distWidth = Float.parseFloat(parser
								.getAttributeValue(2));
						distHeight = Float.parseFloat(parser
								.getAttributeValue(3));
						distMove = Float.parseFloat(parser
								.getAttributeValue(4));
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				} else if (parser.getEventType() == XmlPullParser.TEXT) {
					// Fractions become pixels, for example a width of 800 and distWidth 0.1 give a
					// 80 pixel wide target.
					targetWidth = (int) (width * distWidth);
					targetHeight = (int) (height * distHeight);

					int posX = (int) (width * distX);
					int posY = (int) (height * distY);
					int movesDistance = (int) (width * distMove);

					if (parser.getText().equals("flag")
							|| parser.getText().equals("vane")) {
						/* flag */
						flagBitmaps = new Bitmap[4];
						// Picks 0, 1 or 2. Level 0 sub-levels 0 and 1 force 1, and levels above 1
						// turn 1 into 0, so only 0 or 2 occur there.
						variant = random.nextInt(3);

						SharedPreferences sharedPrefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						int level = sharedPrefs.getInt("LEVEL", 0);
						int subLevel = sharedPrefs.getInt("SUB_LEVEL", 0);

						if (level == 0) {
							if (subLevel == 0 || subLevel == 1) {
								variant = 1;
							}
						}

						if (level > 1) {
							if (variant == 1) {
								variant = 0;
							}
						}

						// Frame names join the text, variant and a zero-padded phase, for example
						// "flag_2_03". Frames are 1.5 times the target height, and variant 1 fills
						// only slot 0 and leaves the other three null.
						for (int flagsPhase = 0; flagsPhase < flagBitmaps.length; ++flagsPhase) {
							flagBitmaps[flagsPhase] = drawToBitmap(res
									.getDrawable(res
											.getIdentifier(parser.getText()
													+ "_" + variant + "_0"
													+ (flagsPhase), "drawable",
													pkg)), targetWidth,
									(int) (targetHeight * 1.5f), Config.ARGB_8888);

							/*
							 * Flag variant 1 has only one frame
							 */
							if (variant == 1) {
								break;
							}
						}

						// The flag is placed at 89% of the width and 2% of the height. variant - 1 is
						// -1, 0 or 1.
						game.animation = new FrameAnimation(flagBitmaps,
								(int) (width * 0.89f),
								(int) (height * 0.02f), variant - 1,
								height, coef);

						/* targets */
					} else {
						// Any other text is a target sprite with its own fresh frame array.
						result = new Bitmap[phase];

						for (int animationPhase = 0; animationPhase < result.length; ++animationPhase) {

							result[animationPhase] = drawToBitmap(
									res.getDrawable(res.getIdentifier(
											parser.getText() + "_"
													+ (animationPhase),
											"drawable", pkg)), targetWidth, targetHeight,
									Config.ARGB_8888);
						}

						// The sprite gets the position and move distance in pixels plus the sound
						// manager, which is null when sound is off.
						game.targets.add(new AnimatedSprite(result, posX, posY,
								soundManager, movesDistance, fasterMovement));
						++count;
					}
				}
				parser.next();
			} catch (Exception e) {
				e.printStackTrace();
				// Skips the node that failed, so one bad sprite or number does not stall the load.
				try {
					parser.next();
				} catch (Exception stuck) {
					break;
				}
			}
		}
		// Closing releases the parser after the loop ends, whether by END_DOCUMENT or by a failed
		// advance.
		parser.close();

		/* items on the scene */
		game.itemCount = count;
	}

	/**
	 * Maps a gun number to its price. Any number not listed, such as 0 or 10, yields 0, and items
	 * 3 and 12 share 20000.
	 */
	public static int getPrice(int item) {
		int result = 0;
		switch (item) {
		case 1:
			result = 2500;
			break;
		case 2:
			result = 5000;
			break;
		case 3:
		case 12:
			result = 20000;
			break;
		case 4:
			result = 10000;
			break;
		case 5:
			result = 7500;
			break;
		case 6:
			result = 25000;
			break;
		case 7:
			result = 50000;
			break;
		case 8:
			result = 15000;
			break;
		case 9:
			result = 150000;
			break;
		case 11:
			result = 30000;
			break;
		}
		return result;
	}

	/*
	 * ============================================================ Thread
	 * methods
	 * ============================================================
	 */
	@Override
	public final void run() {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The preference keys default to 0, so a fresh install loads level 0, sub-level 0 with gun
		// 0.
		int level = sharedPrefs.getInt("LEVEL", 0);
		int subLevel = sharedPrefs.getInt("SUB_LEVEL", 0);
		int item = sharedPrefs.getInt("GUN", 0);
		int backgroundBitmapWidth = width;
		int backgroundBitmapHeight = height;
		int overlayBitmapWidth = width;
		// The overlay covers the top 60% of the screen by default. Levels 1 to 7 stretch it to
		// full height, and level 1 also shortens the background to 75.5% of the height.
		int overlayBitmapHeight = (int) (height * 0.6f);
		int flashBitmapCount = 2;
		Bitmap[] flashBitmaps = new Bitmap[flashBitmapCount];
		boolean isVibro = sharedPrefs.getBoolean("VIBRO_ON", true);
		if (level == 1) {
			backgroundBitmapHeight = (int) (height * 0.755f);
			overlayBitmapHeight = height;
		} else if (level == 2) {
			overlayBitmapHeight = height;
		} else if (level == 3) {
			overlayBitmapHeight = height;
		} else if (level == 4) {
			overlayBitmapHeight = height;
		} else if (level == 5) {
			overlayBitmapHeight = height;
		} else if (level == 6) {
			overlayBitmapHeight = height;
		} else if (level == 7) {
			overlayBitmapHeight = height;
		}

		/* background and overlay */
		Drawable drawable = res.getDrawable(res.getIdentifier("level_" + level
				+ "_b", "drawable", pkg));
		// The background is drawn as RGB_565 with no alpha, while the overlay and all sprites keep
		// alpha with ARGB_8888.
		game.background = drawToBitmap(drawable, backgroundBitmapWidth,
				backgroundBitmapHeight, Config.RGB_565);
		drawable = res.getDrawable(res.getIdentifier("level_" + level + "_f",
				"drawable", pkg));
		game.overlay = drawToBitmap(drawable, overlayBitmapWidth,
				overlayBitmapHeight, Config.ARGB_8888);

		/* flash bitmaps */
		for (int y = 0; y < flashBitmaps.length; ++y) {
			// Loads "flash_0" and "flash_1", each 11% of the width by 20% of the height.
			drawable = res.getDrawable(res.getIdentifier("flash_" + y,
					"drawable", pkg));
			flashBitmaps[y] = drawToBitmap(drawable, (int) (width * 0.11f),
					(int) (height * 0.2f), Config.ARGB_8888);
		}
		game.explosion = new ExplosionEffect(flashBitmaps);

		// This typeface is shared by the ammo label and the three count buttons below.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/octin.ttf");
		/* amount of ammo */
		Bitmap bitmap = drawToBitmap(res.getDrawable(R.drawable.bullets_icon),
				(int) (width * 0.11f), (int) (height * 0.14f),
				Config.ARGB_8888);
		// The ammo label sits at 8% of the width, near the bottom edge, with the bullet icon 14%
		// of the height above the bottom.
		game.ammoLabel = new TargetPanel((int) (width * 0.08f), height
				- (int) (height * 0.025f),
				(height - (int) (height * 0.14f)), typeface, bitmap,
				(int) (height * 0.1f));
		/* bullet hole */
		game.effectBitmap = drawToBitmap(res.getDrawable(R.drawable.bullet_hole),
				(int) (height * 0.012f),
				(int) (height * 0.012f),
				Config.ARGB_8888);

		/* weapons */
		HashMap<String, Bitmap> gunBitmaps = new HashMap<String, Bitmap>();
		// The same gun drawable is drawn twice: at 79.2% of the height for the idle image and at
		// 85% for the shot image.
		gunBitmaps.put("gun_default", drawToBitmap(res.getDrawable(res
				.getIdentifier("gun_" + item, "drawable", pkg)),
				(int) (height * 0.792f),
				(int) (height * 0.792f),
				Config.ARGB_8888));
		gunBitmaps.put("gun_shot",
				drawToBitmap(
						res.getDrawable(res.getIdentifier("gun_" + item,
								"drawable", pkg)),
						(int) (height * 0.85f),
						(int) (height * 0.85f),
						Config.ARGB_8888));
		gunBitmaps.put("fire_default",
				drawToBitmap(res.getDrawable(R.drawable.fire_default),
						(int) (width * 0.117f),
						(int) (height * 0.346f),
						Config.ARGB_8888));
		gunBitmaps.put("fire_pressed",
				drawToBitmap(res.getDrawable(R.drawable.fire_pressed),
						(int) (width * 0.117f),
						(int) (height * 0.346f),
						Config.ARGB_8888));
		gunBitmaps.put("static_beat", drawToBitmap(
				res.getDrawable(R.drawable.static_beat),
				(int) (width * 0.14f),
				(int) (height * 0.14f),
				Config.ARGB_8888));
		gunBitmaps.put("dynamic_beat", drawToBitmap(
				res.getDrawable(R.drawable.dynamic_beat),
				(int) (width * 0.08f),
				(int) (height * 0.13f),
				Config.ARGB_8888));
		gunBitmaps.put("watch", drawToBitmap(res.getDrawable(R.drawable.watch),
				(int) (width * 0.16f),
				(int) (height * 0.2f),
				Config.ARGB_8888));

		// Each create call returns a separate pool, or null when sound is off, so gun sounds,
		// buttons and targets never share a SoundManager.
		SoundManager gunSounds = SoundManager.create(context);
		SoundManager buttonsManager = SoundManager.create(context);
		// Stays null when the VIBRO_ON preference is off, so GunScene receives no vibrator.
		Vibrator vibrator = null;
		if (isVibro) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		// Keys into SoundManager's table: 2 plays shot_0, 7 plays shot_2 and 8 plays shot_4.
		int shotSoundAsset = 2;
		if (item == 2 || item == 5) {
			shotSoundAsset = 7;
		} else if (item == 4 || item == 7) {
			shotSoundAsset = 8;
		}

		// The layout resource combines level and sub-level, for example level 2, sub-level 1 gives
		// "level_2_1".
		String config = "level_" + level + "_" + subLevel;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// Every branch puts the same six keys, so the map always has them all. The default branch
		// covers gun 0 and any number above 12.
		switch (item) {
		case 1:
			parameters.put("HEART_BEAT_COEF", 0.1f);
			parameters.put("DIST_COEF", 0.07f);
			parameters.put("RAN_OFFSET_COEF", 0.01f);
			parameters.put("WIND_COEF", 0.08f);
			parameters.put("GUN_READY", 800L);
			parameters.put("SHOW_WIND", false);
			break;
		case 2:
			parameters.put("HEART_BEAT_COEF", 0.06f);
			parameters.put("DIST_COEF", 0.05f);
			parameters.put("RAN_OFFSET_COEF", 0.03f);
			parameters.put("WIND_COEF", 0.05f);
			parameters.put("GUN_READY", 500L);
			parameters.put("SHOW_WIND", false);
			break;
		case 3:
			parameters.put("HEART_BEAT_COEF", 0.1f);
			parameters.put("DIST_COEF", 0.03f);
			parameters.put("RAN_OFFSET_COEF", 0.01f);
			parameters.put("WIND_COEF", 0.03f);
			parameters.put("GUN_READY", 800L);
			parameters.put("SHOW_WIND", true);
			break;
		case 4:
			parameters.put("HEART_BEAT_COEF", 0.08f);
			parameters.put("DIST_COEF", 0.05f);
			parameters.put("RAN_OFFSET_COEF", 0.02f);
			parameters.put("WIND_COEF", 0.05f);
			parameters.put("GUN_READY", 500L);
			parameters.put("SHOW_WIND", false);
			break;
		case 5:
			parameters.put("HEART_BEAT_COEF", 0.1f);
			parameters.put("DIST_COEF", 0.05f);
			parameters.put("RAN_OFFSET_COEF", 0.03f);
			parameters.put("WIND_COEF", 0.01f);
			parameters.put("GUN_READY", 500L);
			parameters.put("SHOW_WIND", false);
			break;
		case 6:
			parameters.put("HEART_BEAT_COEF", 0.08f);
			parameters.put("DIST_COEF", 0.03f);
			parameters.put("RAN_OFFSET_COEF", 0.02f);
			parameters.put("WIND_COEF", 0.03f);
			parameters.put("GUN_READY", 800L);
			parameters.put("SHOW_WIND", false);
			break;
		case 7:
			parameters.put("HEART_BEAT_COEF", 0.07f);
			parameters.put("DIST_COEF", 0.02f);
			parameters.put("RAN_OFFSET_COEF", 0.01f);
			parameters.put("WIND_COEF", 0.02f);
			parameters.put("GUN_READY", 800L);
			parameters.put("SHOW_WIND", false);
			break;
		case 8:
			parameters.put("HEART_BEAT_COEF", 0.1f);
			parameters.put("DIST_COEF", 0.08f);
			parameters.put("RAN_OFFSET_COEF", 0.01f);
			parameters.put("WIND_COEF", 0.09f);
			parameters.put("GUN_READY", 800L);
			parameters.put("SHOW_WIND", false);
			break;
		case 9:
			parameters.put("HEART_BEAT_COEF", 0.1f);
			parameters.put("DIST_COEF", 0.09f);
			parameters.put("RAN_OFFSET_COEF", 0.01f);
			parameters.put("WIND_COEF", 0.09f);
			parameters.put("GUN_READY", 800L);
			parameters.put("SHOW_WIND", false);
			break;

		case 10:
			parameters.put("HEART_BEAT_COEF", 0.1f);
			parameters.put("DIST_COEF", 0.00f);
			parameters.put("RAN_OFFSET_COEF", 0.01f);
			parameters.put("WIND_COEF", 0.00f);
			parameters.put("GUN_READY", 500L);
			parameters.put("SHOW_WIND", false);
			break;
		case 11:
			parameters.put("HEART_BEAT_COEF", 0.00f);
			parameters.put("DIST_COEF", 0.05f);
			parameters.put("RAN_OFFSET_COEF", 0.01f);
			parameters.put("WIND_COEF", 0.05f);
			parameters.put("GUN_READY", 500L);
			parameters.put("SHOW_WIND", false);
			break;

		case 12:
			parameters.put("HEART_BEAT_COEF", 0.1f);
			parameters.put("DIST_COEF", 0.04f);
			parameters.put("RAN_OFFSET_COEF", 0.02f);
			parameters.put("WIND_COEF", 0.04f);
			parameters.put("GUN_READY", 800L);
			parameters.put("SHOW_WIND", false);
			break;

		default:
			parameters.put("HEART_BEAT_COEF", 0.1f);
			parameters.put("DIST_COEF", 0.06f);
			parameters.put("RAN_OFFSET_COEF", 0.025f);
			parameters.put("WIND_COEF", 0.08f);
			parameters.put("GUN_READY", 800L);
			parameters.put("SHOW_WIND", false);
			break;
		}
		// The wind value is unboxed here and passed on as the flag animation's coefficient.
		float windCoef = (Float) parameters.get("WIND_COEF");
		// Targets in levels 0 to 4 take 1.5 times the step.
		boolean fasterMovement = (level < 5);
		loadLevel(config, SoundManager.create(context), windCoef,
				fasterMovement);
		drawable = res.getDrawable(res.getIdentifier("target_bg", "drawable",
				pkg));
		bitmap = drawToBitmap(drawable, (int) (width * 0.05f),
				(int) (height * 0.083f), Config.ARGB_8888);
		// The loop counts down, so the first entry sits furthest right. With a width of 800 and i
		// = 2, x is 96 + 84.8, which truncates to 180.
		ArrayList<PositionedBitmap> targetBackground = new ArrayList<PositionedBitmap>();

		/* back order */
		for (int i = game.itemCount - 1; i >= 0; --i) {
			targetBackground.add(new PositionedBitmap(bitmap, (int) (width * 0.12f
					+ width * 0.053 * i), (int) (height * 0.92f)));
		}
		game.targetPanel = new TargetPanel(targetBackground);

		/* spyglass (gun 10 only) */
		Bitmap spyGlass = null;
		// The spyglass is half the idle gun size, for example 396 / 2 = 198 pixels on a 500 pixel
		// high screen.
		if (item == 10) {
			spyGlass = drawToBitmap(res.getDrawable(R.drawable.flash),
					(int) (height * 0.792f) / 2,
					(int) (height * 0.792f) / 2,
					Config.ARGB_8888);
		}

		// Reads game.animation, which loadLevel sets only when the layout has a flag or vane
		// entry.
		game.shooter = new GunScene(gunBitmaps, gunSounds, vibrator,
				shotSoundAsset, height, width, parameters,
				game.animation.active, spyGlass);
		game.shooter.setContext(context);
		// Each level has three sub-levels in this key, so level 4, sub-level 1 gives 13 and 4
		// shots. Key 0 and any key above 23 fall to the default of 18.
		switch (level * 3 + subLevel) {
		case 13:
			game.shooter.ammo = 4;
			break;
		case 1:
		case 3:
		case 4:
		case 10:
			game.shooter.ammo = 12;
			break;
		case 14:
		case 11:
			game.shooter.ammo = 6;
			break;
		case 2:
		case 8:
		case 12:
		case 15:
			game.shooter.ammo = 8;
			break;
		case 18:
			game.shooter.ammo = 7;
			break;
		case 5:
		case 6:
		case 7:
		case 9:
		case 16:
		case 20:
		case 22:
			game.shooter.ammo = 10;
			break;
		case 19:
			game.shooter.ammo = 9;
			break;
		case 21:
			game.shooter.ammo = 8;
			break;
		case 23:
			game.shooter.ammo = 13;
			break;
		case 17:
			game.shooter.ammo = 11;
			break;
		default:
			game.shooter.ammo = 18;
			break;
		}

		/* crosshair (gun 9 only) */
		if (item == 9) {
			int scopeSize = (int) (height * 0.048f);
			// Half the crosshair size, used to centre it on the aim point.
			game.halfTarget = scopeSize / 2;
			Bitmap scope = drawToBitmap(res.getDrawable(R.drawable.pointer),
					scopeSize,
					scopeSize,
					Config.ARGB_8888);
			game.crosshairBitmap = scope;
			game.shooter.trackAim = true;
		}

		int ammoItemSize = (int) (height * 0.13f);

		// The three buttons sit 25%, 40% and 55% of the height from the top. Counters default to
		// 1, and a count of 0 marks the button as highlighted.
		CountButton hintButton = new CountButton(height
				- (int) (height * 0.75f), typeface, drawToBitmap(
				res.getDrawable(R.drawable.icon_1_default), ammoItemSize,
				ammoItemSize, Config.ARGB_8888), drawToBitmap(
				res.getDrawable(R.drawable.icon_1_disabled), ammoItemSize,
				ammoItemSize, Config.ARGB_8888), buttonsManager);
		hintButton.count = sharedPrefs.getInt("ITEM_1_COUNTER", 1);
		if (hintButton.count == 0) {
			hintButton.highlighted = true;
		}
		game.shooter.hintButton = hintButton;

		CountButton bonusButton = new CountButton(height - (int) (height * 0.6f),
				typeface, drawToBitmap(res.getDrawable(R.drawable.icon_0_default),
						ammoItemSize, ammoItemSize, Config.ARGB_8888),
				drawToBitmap(res.getDrawable(R.drawable.icon_0_disabled),
						ammoItemSize, ammoItemSize, Config.ARGB_8888),
				buttonsManager);
		bonusButton.count = sharedPrefs.getInt("ITEM_0_COUNTER", 1);
		if (bonusButton.count == 0) {
			bonusButton.highlighted = true;
		}

		game.shooter.bonusButton = bonusButton;

		CountButton menuButton = new CountButton(height - (int) (height * 0.45f),
				typeface, drawToBitmap(res.getDrawable(R.drawable.icon_2_default),
						ammoItemSize, ammoItemSize, Config.ARGB_8888),
				drawToBitmap(res.getDrawable(R.drawable.icon_2_disabled),
						ammoItemSize, ammoItemSize, Config.ARGB_8888),
				buttonsManager);
		menuButton.count = sharedPrefs.getInt("ITEM_2_COUNTER", 1);
		if (menuButton.count == 0) {
			menuButton.highlighted = true;
		}
		game.shooter.menuButton = menuButton;

		if (item == 10) {
			game.shooter.hideBackdrop = true;
		} else {
			game.shooter.hideBackdrop = false;
		}

		// Set from the sprites loadLevel added, so it matches the target count, not the gun's shot
		// count.
		game.ammo = game.targets.size();
		// ready is set only after every field above is filled.
		game.ready = true;

		/* drop references held by the loader */
		game = null;
		// With both references cleared, a second run would fail. super.run does nothing because
		// the thread has no Runnable.
		context = null;
		super.run();
	}
}

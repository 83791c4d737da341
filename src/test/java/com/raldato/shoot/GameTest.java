/*
 * Drives GameActivity and GameState through whole stages under Robolectric. The stage, sub-stage
 * and gun go into the shared preferences before the game reads them. Frames are drawn by hand on a
 * fixed canvas until loading finishes, and touches go through the view's dispatch so the game's
 * own listener handles them. The helpers build on each other in order: openStage loads, startStage
 * adds the touch that starts play, aimAt and fire shoot, and drawUntilEnd keeps drawing until the
 * game starts its next screen. Reload and loading take real sleeps, and delayed UI work takes
 * main-looper time.
 */
package com.raldato.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jpay.sdk.JPay;
import com.yungame.huoxiantuji.yifutongmm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/**
 * Plays stages as the app does: GameView's touch listener gets the touches and the test draws the
 * frames on an 800 x 480 canvas, as RenderThread does.
 */
public class GameTest extends AppTest {
	/**
	 * Set by openStage for the tests that play a stage through the activity.
	 */
	private GameActivity game;
	private GameView view;
	private GameState state;
	/**
	 * One bitmap-backed canvas is reused for every frame; its size matches the 800 x 480
	 * coordinates that the taps and aims below use.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

	/** Opens the game on a stage and draws the loading page until the stage is loaded. */
	private void openStage(int level, int subLevel, int gun) throws InterruptedException {
		// commit writes synchronously, so the activity created on the next line already reads
		// these values.
		prefs.edit().putInt("LEVEL", level).putInt("SUB_LEVEL", subLevel).putInt("GUN", gun).commit();
		game = start(GameActivity.class);
		view = (GameView) game.findViewById(R.id.gameFrame);
		state = view.gameState;
		// At most 200 frames 20 ms apart, about 4 s, before the assert below fails.
		for (int i = 0; i < 200 && !state.ready; i++) {
			state.draw(canvas);
			Thread.sleep(20);
		}
		assertTrue(state.ready);
	}

	/** Draws the loading page, which starts the loader, for up to 10 s or until the stage is ready. */
	private void drawLoadingPageUntilReady(GameState loaded) throws InterruptedException {
		// 2000 rounds of 5 ms give the 10 s bound; the caller asserts readiness itself.
		for (int i = 0; i < 2000 && !loaded.ready; i++) {
			loaded.draw(canvas);
			Thread.sleep(5);
		}
	}

	private void startStage(int level, int subLevel, int gun) throws InterruptedException {
		// With the tutorial off no help page takes the touches, so the centre touch below goes
		// straight to starting the stage.
		prefs.edit().putBoolean("TUTORIAL_ON", false).commit();
		openStage(level, subLevel, gun);
		// The first touch only starts the stage.
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		touch(MotionEvent.ACTION_UP, 400, 240);
		assertTrue(state.loaded);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and meta state is 0; dispatching through the view
		// reaches its touch listener.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Runs the main looper so that work posted by the touch, such as a toast, is done before
		// the caller asserts.
		idle();
	}

	/** Drags the gun by its centre to (x, y), in steps that keep the finger on the gun. */
	private void dragGunCentreTo(float x, float y) {
		GunScene gun = state.shooter;
		float fromX = (gun.gunLeft + gun.gunRight) / 2f;
		float fromY = (gun.gunTop + gun.gunBottom) / 2f;
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// Step i is i tenths of the way, so step 10 lands exactly on (x, y) before the finger
		// lifts there.
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (x - fromX) * i / 10, fromY + (y - fromY) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Aims gun 11 (no heartbeat, 3 px of jitter) at (x, y): the shot lands 5% of the way from the
	 * gun centre to the screen bottom, shifted by the wind.
	 */
	private void aimAt(int x, int y) {
		// scaleX gives where a shot aimed at (x, y) drifts to; dragging by the opposite cancels
		// it, so a drift of +2 px at x 150 puts the gun centre at 148.
		int wind = state.animation.scaleX(x, y) - x;
		// Inverts landing = g + 0.05 * (480 - g) = 0.95g + 24: for y 155 the gun centre goes to
		// round(131 / 0.95) = 138, which lands at 155.1.
		dragGunCentreTo(x - wind, Math.round((y - 480 * 0.05f) / 0.95f));
	}

	/** Fires, draws the shot and waits for the gun to be ready again. */
	private void fire() throws InterruptedException {
		// (780, 460) is the fire button; the first draw handles the shot, the sleep outlasts the
		// reload that rejects taps, and the last draw shows the frame after it.
		tap(780, 460);
		state.draw(canvas);
		Thread.sleep(850);
		state.draw(canvas);
	}

	private Intent drawUntilEnd() {
		// Up to 200 frames, each followed by a looper run so that posted end-of-stage work can
		// start the next activity; the first started intent is returned, or the test fails.
		for (int i = 0; i < 200; i++) {
			state.draw(canvas);
			idle();
			Intent next = shadowOf(game).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("the stage did not end");
	}

	@Test
	public void everyStageLoadsWithEveryGun() throws InterruptedException {
		// 13 guns times 24 stages; stage s maps to level s / 3 and sub-level s % 3, so stage 7 is
		// level 2, sub-level 1.
		for (int gun = 0; gun <= 12; gun++) {
			for (int stage = 0; stage < 24; stage++) {
				prefs.edit().putInt("LEVEL", stage / 3).putInt("SUB_LEVEL", stage % 3).putInt("GUN", gun).commit();
				// Built on the menu context with no GameActivity or view, so only loading and one
				// frame run here.
				GameState loaded = new GameState(menu);
				drawLoadingPageUntilReady(loaded);
				String where = "stage " + stage + ", gun " + gun;
				assertTrue(where, loaded.ready);
				assertNotNull(where, loaded.animation);
				// Each stage needs at least one target, fewer targets than the gun's rounds, and
				// one panel item per target.
				assertTrue(where, loaded.targets.size() >= 1 && loaded.targets.size() < loaded.shooter.ammo);
				assertEquals(where, loaded.targets.size(), loaded.targetPanel.items.size());
				// Only gun 9 loads a crosshair bitmap, and only gun 10 hides the backdrop.
				assertEquals(where, gun == 9, loaded.crosshairBitmap != null);
				assertEquals(where, gun == 10, loaded.shooter.hideBackdrop);
				// Marks the stage as started, as the first touch does in startStage, before the
				// one frame is drawn.
				loaded.loaded = true;
				loaded.draw(canvas);
				if (gun == 9) {
					// The crosshair follows the gun's aim.
					assertEquals(where, (loaded.shooter.gunLeft + loaded.shooter.gunRight) / 2, loaded.shooter.aimX, 1);
				}
				// release must empty the target list for every stage and gun pair.
				loaded.release();
				assertTrue(where, loaded.targets.isEmpty());
			}
		}
	}

	@Test
	public void aTargetWhoseDrawableIsMissingIsSkippedAndTheRestLoad() throws InterruptedException {
		prefs.edit().putInt("LEVEL", 0).putInt("SUB_LEVEL", 2).putInt("GUN", 0).commit();
		Resources real = menu.getResources();
		// The stage's file as read names "sniper", which has no drawable, for the first of its
		// three soldiers.
		final Resources renamed = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public XmlResourceParser getXml(int id) {
				final XmlResourceParser level = super.getXml(id);
				// A dynamic proxy forwards every parser call to the real parser and counts next()
				// calls as the event position.
				return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
						new Class<?>[] { XmlResourceParser.class },
						new InvocationHandler() {
							private int events;
							private int firstSoldier = -1;

							@Override
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								if (method.getName().equals("next")) {
									events++;
								} else if (method.getName().equals("getText") && "soldier".equals(level.getText())) {
									// The event index of the first real "soldier" text is kept, so
									// every getText at that event returns the substitute while
									// soldiers at later events read normally.
									firstSoldier = firstSoldier < 0 ? events : firstSoldier;
									if (events == firstSoldier) {
										return "sniper";
									}
								}
								return method.invoke(level, args);
							}
						});
			}
		};
		// Only the resources are swapped; everything else comes from the menu context.
		GameState loaded = new GameState(new ContextWrapper(menu) {
			@Override
			public Resources getResources() {
				return renamed;
			}
		});
		drawLoadingPageUntilReady(loaded);
		assertTrue(loaded.ready);
		// Two of the three soldiers remain once the renamed one is skipped.
		assertEquals(2, loaded.targets.size());
	}

	@Test
	public void hittingEveryTargetScoresByZoneAndWinsTheStage() throws Exception {
		startStage(0, 2, 11);
		assertEquals(8, state.shooter.ammo);
		// Stage 1-3 has three 64 x 96 targets, at (120, 144), (320, 168) and (520, 192).
		aimAt(150, 155);
		// Offset (30, 11) from the first target's corner is the zone-4 spot in
		// targetZonesScoreFromHeadToBody, worth 400; itemCount reads 2 after the first of three
		// targets falls.
		fire();
		assertEquals(400, state.score);
		assertEquals(2, state.itemCount);
		// Offset (31, 47) from the second target is the zone-3 spot, which adds 300.
		aimAt(351, 215);
		fire();
		assertEquals(700, state.score);
		aimAt(551, 251);
		fire();
		// Three rounds are used of eight.
		assertEquals(5, state.shooter.ammo);

		// The end screen gets WIN, EXP and per-zone counts as extras; one hit in each of the three
		// classes gives 1/3 each.
		Intent end = drawUntilEnd();
		assertEquals(EndActivity.class.getName(), end.getComponent().getClassName());
		assertTrue(end.getBooleanExtra("WIN", false));
		assertEquals(800, end.getIntExtra("EXP", 0));
		assertEquals("3/3", end.getStringExtra("TOTAL"));
		assertEquals("1/3", end.getStringExtra("HEADSHOTS"));
		assertEquals("1/3", end.getStringExtra("PERFECT"));
		assertEquals("1/3", end.getStringExtra("FINE"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void targetZonesScoreFromHeadToBody() {
		Bitmap[] frames = new Bitmap[5];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
		}
		int[][] shots = { { 150, 155 }, { 151, 191 }, { 139, 180 }, { 130, 200 }, { 100, 100 } };
		int[] results = { 4, 3, 2, 1, 0 };
		// A fresh sprite at (120, 144) for each shot, since a target already hit scores 0; offsets
		// (30, 11), (31, 47), (19, 36) and (10, 56) score 4 down to 1, and (100, 100), above and
		// left of the sprite, scores 0.
		for (int i = 0; i < shots.length; i++) {
			AnimatedSprite target = new AnimatedSprite(frames, 120, 144, null, 0, false);
			assertEquals(results[i], target.checkHit(shots[i][0], shots[i][1]));
		}
		AnimatedSprite target = new AnimatedSprite(frames, 120, 144, null, 0, false);
		target.checkHit(150, 155);
		assertEquals("a target is hit once", 0, target.checkHit(150, 155));
	}

	@Test
	public void fireShootsWithVibrationRecoilReloadDelayAndBeatOffset() throws Exception {
		startStage(0, 0, 0);
		GunScene gun = state.shooter;
		int top = gun.gunTop;
		// Gun 0 starts with 18 rounds; one tap uses one, runs the vibrator for 80 ms and lifts the
		// gun by recoil.
		tap(780, 460);
		assertEquals(17, gun.ammo);
		assertTrue(gun.fired);
		assertEquals(80, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue("recoil lifts the gun", gun.gunTop < top);
		state.draw(canvas);
		assertEquals(1, state.shots);
		tap(780, 460);
		// A tap during the reload is ignored.
		assertEquals("no shot while reloading", 17, gun.ammo);

		Thread.sleep(850);
		state.draw(canvas);
		// With the beat indicator forced to move right, the shot's target x lands right of the gun
		// centre.
		gun.beatIndicator.dirX = 1;
		int centreX = gun.gunLeft + (gun.gunRight - gun.gunLeft) / 2;
		tap(780, 460);
		assertEquals(16, gun.ammo);
		assertTrue("the beat pushes the shot its way", gun.targetX > centreX);

		// The gun stops when 60% of it is off the screen.
		Thread.sleep(850);
		state.draw(canvas);
		dragGunCentreTo(-500, 240);
		// A gun 100 px wide stops with gunLeft at -60.
		assertEquals(-(int) ((gun.gunRight - gun.gunLeft) * 0.6), gun.gunLeft);
	}

	@Test
	public void optionsReachTheGameHelpOnTheFirstStageAndNoVibration() throws Exception {
		prefs.edit().putBoolean("TUTORIAL_ON", true).putBoolean("VIBRO_ON", false).commit();
		openStage(0, 0, 0);
		assertTrue(state.showHelp);
		// This tap starts the stage; the fire tap after it goes to the help instead, so the ammo
		// stays 18.
		tap(400, 240);
		state.draw(canvas);
		tap(780, 460);
		assertTrue(state.showHelp);
		assertEquals("the help takes the touches", 18, state.shooter.ammo);

		// After 3 s the next touch hides the help and goes to the gun.
		shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(3));
		tap(780, 460);
		assertFalse(state.showHelp);
		assertEquals(17, state.shooter.ammo);
		// VIBRO_ON is false, so the vibrator never runs.
		assertEquals(0, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void itemButtonsSpendTheirCountsAndOfferProductsAtZero() throws Exception {
		startStage(0, 0, 0);
		GunScene gun = state.shooter;
		// The left-edge buttons at y 150, 220 and 290 are items 1, 0 and 2; each counter starts at
		// 1, so one tap brings it to 0.
		tap(30, 150);
		assertEquals(0, prefs.getInt("ITEM_1_COUNTER", -1));
		assertEquals(menu.getString(R.string.bonus_1_title), ShadowToast.getTextOfLatestToast());
		tap(30, 220);
		// Item 0 adds a round: 18 to 19.
		assertEquals(19, gun.ammo);
		assertEquals(0, prefs.getInt("ITEM_0_COUNTER", -1));
		tap(30, 290);
		assertEquals(0, prefs.getInt("ITEM_2_COUNTER", -1));
		assertTrue(charges().isEmpty());

		// At zero each button offers a product instead, charged in tap order, and no round is
		// added.
		tap(30, 150);
		tap(30, 220);
		tap(30, 290);
		assertEquals(List.of("30000876716307", "30000876716308", "30000876716309"), charges());
		assertEquals(19, gun.ammo);

		// Bought, the bullets come back 30 at once.
		JPay.setTestAnswer(0);
		// With the charge answered as paid, item 0 stores 30, and its button shows 30 and loses
		// its highlight.
		tap(30, 220);
		assertEquals(30, prefs.getInt("ITEM_0_COUNTER", -1));
		assertEquals(30, gun.bonusButton.count);
		assertFalse(gun.bonusButton.highlighted);
	}

	/** Fires the stage's four rounds into the sky. */
	private void missEveryRound() throws InterruptedException {
		// Stage 4, sub-level 1 with gun 11 gives four rounds.
		startStage(4, 1, 11);
		assertEquals(4, state.shooter.ammo);
		dragGunCentreTo(650, 40);
		for (int i = 0; i < 4; i++) {
			fire();
		}
		assertEquals(0, state.score);
	}

	@Test
	public void outOfRoundsTheRefusedContinueOffersEndTheStageLost() throws Exception {
		missEveryRound();
		Intent end = drawUntilEnd();
		// Both offers are made in this order and refused, and then the stage ends lost.
		assertEquals(List.of("30000876716312", "30000876716311"), charges());
		assertEquals(EndActivity.class.getName(), end.getComponent().getClassName());
		assertFalse(end.getBooleanExtra("WIN", true));
	}

	@Test
	public void outOfRoundsABoughtContinueGivesEightMoreRounds() throws Exception {
		// Makes the charge succeed, so only the first offer is made.
		JPay.setTestAnswer(0);
		missEveryRound();
		state.draw(canvas);
		idle();
		assertEquals(List.of("30000876716312"), charges());
		assertEquals(8, state.shooter.ammo);
		// Afterwards the experience reads 100000, and the static game-over flag, shared by every
		// GameState, is cleared.
		assertEquals(100000, PrefsHelper.getExp());
		assertFalse(GameState.gameOver);
		fire();
		assertEquals(7, state.shooter.ammo);
	}

	@Test
	public void backOpensTheExitDialogWhoseCancelGoesOnAndOkLeaves() throws Exception {
		startStage(0, 0, 0);
		// Back starts ExitActivity for a result with type 1 and freezes the beat indicator while
		// the dialog is up.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent dialog = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(ExitActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(1, dialog.getIntExtra("type", 0));
		assertTrue(state.shooter.beatIndicator.frozen);

		// receiveResult delivers the dialog's answer: cancel unfreezes the beat, and OK finishes
		// the game and opens the first level page.
		shadowOf(game).receiveResult(dialog, Activity.RESULT_CANCELED, null);
		assertFalse(state.shooter.beatIndicator.frozen);
		shadowOf(game).receiveResult(dialog, Activity.RESULT_OK, null);
		assertTrue(game.isFinishing());
		assertEquals("Levels_0_Activity", opened(game));
	}
}

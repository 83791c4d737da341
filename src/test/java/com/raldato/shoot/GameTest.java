package com.raldato.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.yungame.huoxiantuji.yifutongmm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private SharedPreferences prefs;
	private GameActivity game;
	private GameView view;
	private GameView2 state;
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

	@Before
	public void setUp() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(menu);
		prefs.edit().putBoolean("TUTORIAL_ON", false).commit();
	}

	private void startStage(int level, int subLevel, int gun) throws InterruptedException {
		prefs.edit().putInt("LEVEL", level).putInt("SUB_LEVEL", subLevel).putInt("GUN", gun).commit();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = (GameView) game.findViewById(R.id.gameFrame);
		state = view.gameState;
		for (int i = 0; i < 100 && !state.ready; i++) {
			state.draw(canvas);
			Thread.sleep(50);
		}
		assertTrue(state.ready);
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		touch(MotionEvent.ACTION_UP, 400, 240);
		assertTrue(state.loaded);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags the gun so that its centre moves to (x, y), in steps that stay on the gun. */
	private void dragGunCentreTo(int x, int y) {
		GunScene gun = state.shooter;
		float fx = (gun.gunLeft + gun.gunRight) / 2f;
		float fy = (gun.gunTop + gun.gunBottom) / 2f;
		touch(MotionEvent.ACTION_DOWN, fx, fy);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, fx + (x - fx) * i / 10, fy + (y - fy) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void fire() {
		touch(MotionEvent.ACTION_DOWN, 780, 460);
		touch(MotionEvent.ACTION_UP, 780, 460);
	}

	private Intent drawUntilEnd() {
		for (int i = 0; i < 200; i++) {
			state.draw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(game).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("the stage did not end");
	}

	@Test
	public void hittingEveryTargetWinsTheStage() throws Exception {
		startStage(0, 0, 0);
		// The one target of stage 1-1 stands at (120, 144), 64 x 96; its body is about (151, 192).
		// Gun 0 projects the shot 6% of the way from the gun centre to the screen bottom.
		dragGunCentreTo(151, (int) ((192 - 480 * 0.06f) / 0.94f));
		fire();
		Intent end = drawUntilEnd();
		assertEquals(EndActivity.class.getName(), end.getComponent().getClassName());
		assertTrue(end.getBooleanExtra("WIN", false));
		assertEquals("1/1", end.getStringExtra("TOTAL"));
		System.out.println("score " + end.getIntExtra("EXP", -1));
	}
}

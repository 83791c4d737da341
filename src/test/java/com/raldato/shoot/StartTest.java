/*
 * Runs the real start path with no shared setup. The package's launcher intent is resolved, its
 * activity built and focused, and real time passes until the splash finishes and names the next
 * screen. The splash is then destroyed to check that its spin stops, and a menu built from the
 * splash's intent is searched for visible button labels, which are printed.
 */
package com.raldato.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yungame.huoxiantuji.yifutongmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher intent opens the splash, which hands over to the menu after 2 s. Also
 * README's start command, so it prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensSplashThenMenu() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.yungame.huoxiantuji.yifutongmm");
		// Builds whatever activity the launcher intent names, so the class check below sees the
		// launcher the manifest declares.
		ActivityController<?> splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().windowFocusChanged(true);
		assertEquals(SplashActivity.class, splash.get().getClass());

		// Polls up to 50 times at 100 ms, 5 s in all, for the handover that the splash makes after
		// 2 s.
		for (int i = 0; i < 50 && !splash.get().isFinishing(); i++) {
			Thread.sleep(100);
		}
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		// Runs what is queued on the main looper before the splash is torn down.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();
		View spinner = splash.get().findViewById(R.id.splash_c);
		float angle = spinner.getRotation();
		// After destroy, a second of looper time must leave the rotation unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("the spin stops with the splash", angle, spinner.getRotation(), 0);

		Activity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		List<String> buttons = new ArrayList<String>();
		collectButtons(menu.getWindow().getDecorView(), buttons);
		assertTrue(buttons.containsAll(List.of("Start", "Store", "Armory", "Options", "Exit")));
		System.out.println("Screen reached: " + menu.getClass().getSimpleName() + " " + buttons);
	}

	private static void collectButtons(View view, List<String> out) {
		// Only visible buttons with text count; visibility is checked on each button itself, not
		// on its parents.
		if (view instanceof Button) {
			if (view.getVisibility() == View.VISIBLE && ((Button) view).getText().length() > 0) {
				out.add(((Button) view).getText().toString());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectButtons(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

package com.raldato.shoot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jpay.sdk.JPay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the menu first, as the app does (the pay and prefs helpers reach their context through
 * it), and closes every screen a test opened, so that no screen's static instance outlives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	protected MenuActivity menu;
	protected SharedPreferences prefs;

	@Before
	public void startMenu() {
		menu = start(MenuActivity.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(menu);
	}

	@After
	public void closeScreens() {
		JPay.setTestAnswer(1);
		Config.exitPayEnabled = true;
		Config.payEnabled = true;
		Config.promptPayOnWin = true;
		Config.pushEnabled = true;
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view and lets what it posts run, pay answers included. */
	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** The simple name of the screen that the given one opened last, or null. */
	protected static String opened(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The pay codes handed to the billing SDK so far, in order. */
	protected static List<String> charges() {
		List<String> codes = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPay")) {
			if (item.msg.startsWith("charge ")) {
				codes.add(item.msg.split(" ")[1]);
			}
		}
		return codes;
	}
}

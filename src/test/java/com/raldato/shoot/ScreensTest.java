/*
 * Drives the options, tutorial, gift and exit screens and the splash, one activity at a time.
 * Options write the shared preferences that other screens read, so one test follows a setting into
 * a fresh options screen and into a level page. The dialogs are checked by the result code they
 * set and whether they finish. The splash is checked by the size of its scaled images and the
 * rotation of its spinner over looper time.
 */
package com.raldato.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.yungame.huoxiantuji.yifutongmm.R;

import org.junit.Test;

import java.time.Duration;

/** Options, tutorial, the exit and gift dialogs and the splash. */
public class ScreensTest extends AppTest {
	@Test
	public void optionsToggleShowTheirWordsAndStoreTheSettingsOtherScreensRead() {
		OptionsActivity options = start(OptionsActivity.class);
		int[] buttons = { R.id.sound, R.id.vibration, R.id.tutorial };
		String[] keys = { "SOUND_ON", "VIBRO_ON", "TUTORIAL_ON" };
		int[] offWords = { R.string.sound_off, R.string.vibration_off, R.string.tutorial_off };
		int[] onWords = { R.string.sound_on, R.string.vibration_on, R.string.tutorial_on };
		// Each setting starts on, so one click turns it off, shows its off word and stores false.
		for (int i = 0; i < buttons.length; i++) {
			click(options, buttons[i]);
			assertEquals(options.getString(offWords[i]), text(options, buttons[i]));
			assertFalse(prefs.getBoolean(keys[i], true));
		}
		// The settings survive into a new options screen, and the level pages skip the tutorial.
		OptionsActivity again = start(OptionsActivity.class);
		assertEquals(options.getString(R.string.tutorial_off), text(again, R.id.tutorial));
		Levels_0_Activity levels = start(Levels_0_Activity.class);
		click(levels, R.id.level_0);
		// The level page reads TUTORIAL_ON as false and opens the game directly.
		assertEquals("GameActivity", opened(levels));

		// A second click on the new screen turns sound back on.
		click(again, R.id.sound);
		assertEquals(options.getString(onWords[0]), text(again, R.id.sound));
		assertTrue(prefs.getBoolean("SOUND_ON", false));

		click(again, R.id.back);
		assertTrue(again.isFinishing());
	}

	@Test
	public void forumButtonOpensItsAddress() {
		OptionsActivity options = start(OptionsActivity.class);
		// The forum button has no R constant and is found by its number; it opens its address with
		// a view intent.
		options.findViewById(10001).performClick();
		Intent view = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://forum.example/", view.getDataString());
	}

	@Test
	public void tutorialNextOpensTheGameAndCloses() {
		TutorialActivity tutorial = start(TutorialActivity.class);
		click(tutorial, R.id.next);
		assertEquals("GameActivity", opened(tutorial));
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void giftScreenSwallowsBackAndReturnsOk() {
		NewerActivity gift = start(NewerActivity.class);
		// Back returns true, so the key is consumed, and the screen stays open.
		assertTrue(gift.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(gift.isFinishing());
		gift.onOkClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
		assertTrue(gift.isFinishing());
	}

	@Test
	public void exitDialogOkReturnsOkAndCancelKeepsTheCaller() {
		ExitActivity ok = start(ExitActivity.class);
		ok.onOkClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
		assertTrue(ok.isFinishing());

		// Reset first so that the assert shows this cancel set the flag; type 1 is the extra that
		// GameActivity sends.
		Config.exitCancelled = false;
		ExitActivity cancel = start(ExitActivity.class, new Intent(menu, ExitActivity.class).putExtra("type", 1));
		cancel.onCancelClick(null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		assertTrue(Config.exitCancelled);
	}

	@Test
	public void splashScalesItsImagesToTheScreenAndSpinsTheLogo() {
		SplashActivity splash = start(SplashActivity.class);
		ImageView spinner = (ImageView) splash.findViewById(R.id.splash_c);
		int screenHeight = splash.getResources().getDisplayMetrics().heightPixels;
		int height = ((BitmapDrawable) spinner.getDrawable()).getBitmap().getHeight();
		// The spinner is scaled to 80% of the screen height, within 1 px.
		assertEquals(screenHeight * 0.8f, height, 1f);
		// The logo is scaled by the same factor.
		ImageView logo = (ImageView) splash.findViewById(R.id.splash_logo);
		// factor is the spinner's scaled height over the height of its source image load_flash_c;
		// the logo must be its own source height times that.
		float factor = height / (float) BitmapFactory.decodeResource(splash.getResources(), R.drawable.load_flash_c).getHeight();
		int logoHeight = BitmapFactory.decodeResource(splash.getResources(), R.drawable.load_logo).getHeight();
		assertEquals(logoHeight * factor, ((BitmapDrawable) logo.getDrawable()).getBitmap().getHeight(), 1f);

		float angle = spinner.getRotation();
		// 100 ms of looper time must advance the spin.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(spinner.getRotation() > angle);
	}
}

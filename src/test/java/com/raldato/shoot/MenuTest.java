/*
 * Exercises the shared menu and a few fresh ones: which level page Start picks, the buttons that
 * open other screens, the paid offers tied to exit and to the banner, music and sound creation,
 * the one-time activation report and the daily sign-in rewards. Paid offers are read back through
 * charges() as product codes in call order. Config flags are switched off partway through a test
 * to check the path taken without payment or push.
 */
package com.raldato.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.yungame.huoxiantuji.yifutongmm.R;

import api.plugin.business.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MenuTest extends AppTest {
	@Test
	public void startOpensTheLevelPageOfTheHighestStage() {
		// MAX_LVL 8 stays on page 0, and 9 and 17, the first stages of the later pages, move to
		// pages 1 and 2.
		int[] maxLevels = { 8, 9, 17 };
		String[] pages = { "Levels_0_Activity", "Levels_1_Activity", "Levels_2_Activity" };
		for (int i = 0; i < maxLevels.length; i++) {
			prefs.edit().putInt("MAX_LVL", maxLevels[i]).commit();
			click(menu, R.id.start);
			assertEquals(pages[i], opened(menu));
		}
	}

	@Test
	public void storeArmoryAndOptionsOpenTheirScreens() {
		click(menu, R.id.store);
		assertEquals("Store_0_Activity", opened(menu));
		click(menu, R.id.armory);
		assertEquals("Armory_0_Activity", opened(menu));
		click(menu, R.id.options);
		assertEquals("OptionsActivity", opened(menu));
	}

	@Test
	public void exitAndBackOfferTheExitPackWhoseRefusalOpensTheExitDialog() {
		// Exit first charges the exit pack; refused, it opens the exit dialog.
		click(menu, R.id.exit);
		assertEquals(List.of("30000876716301"), charges());
		assertEquals("ExitActivity", opened(menu));

		// Back is consumed and, after a looper run, repeats the same offer as a second charge.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals("ExitActivity", opened(menu));
		assertEquals(2, charges().size());

		// With the exit pack off no charge is made, and the dialog starts directly for a result.
		Config.exitPayEnabled = false;
		click(menu, R.id.exit);
		assertEquals(2, charges().size());
		Intent dialog = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(ExitActivity.class.getName(), dialog.getComponent().getClassName());

		// ExitActivity's OK closes the menu.
		shadowOf(menu).receiveResult(dialog, Activity.RESULT_OK, null);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void bannerOffersTheBonusPackHidesAndBlinksAgainWhenRefused() {
		View banner = menu.findViewById(R.id.banner);
		// The click hides the banner, the looper run then makes the charge, and 300 ms later the
		// banner shows again.
		banner.performClick();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		idle();
		assertEquals(List.of("30000876716304"), charges());
		shadowOf(menu.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Once the pack was bought, the banner offers the bigger pack instead.
		prefs.edit().putBoolean("BONUS_USED", true).commit();
		click(menu, R.id.banner);
		assertEquals("30000876716305", charges().get(1));
	}

	@Test
	public void moreGamesOpensItsAddress() {
		// The view has no R constant and is found by its number.
		menu.findViewById(10002).performClick();
		Intent view = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://ads.example/", view.getDataString());
	}

	@Test
	public void musicAndSoundsFollowSoundOn() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player reports a 1000 ms length so it can be prepared and played, and the listener
		// records each player made from here on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		start(MenuActivity.class);
		// One fresh menu makes one playing player, and create returns a sound manager.
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertNotNull(SoundManager.create(menu));

		prefs.edit().putBoolean("SOUND_ON", false).commit();
		// With sound off a new menu makes no player, and create returns null.
		start(MenuActivity.class);
		assertEquals(1, players.size());
		assertNull(SoundManager.create(menu));
	}

	@Test
	public void firstStartReportsActivationOnce() {
		// The shared menu has already set the flag and logged one report; starting another menu
		// adds none.
		assertTrue(prefs.getBoolean("UPLOAD_GAME_ACTIVE", false));
		assertEquals(1, ShadowLog.getLogsForTag("JPay").stream().filter(l -> l.msg.equals("report activation 0")).count());
		start(MenuActivity.class);
		assertEquals(1, ShadowLog.getLogsForTag("JPay").stream().filter(l -> l.msg.equals("report activation 0")).count());
	}

	@Test
	public void dailySignInGrantsEachDaysRewardThenLaunchesPush() {
		SignUpActivity.SignUpCallback signUp = SignUpActivity.getCallback();
		for (int day = 1; day <= 7; day++) {
			signUp.onSignUpSelected(day);
		}
		// After all seven days the experience totals 34000 and each item counter reads 6.
		assertEquals(2000 + 4000 + 8000 + 20000, PrefsHelper.getExp());
		// A missing item counter counts as 1.
		assertEquals(6, prefs.getInt("ITEM_0_COUNTER", 0));
		assertEquals(6, prefs.getInt("ITEM_1_COUNTER", 0));
		assertEquals(6, prefs.getInt("ITEM_2_COUNTER", 0));

		// onFinished logs one start of the push screen; with push off it logs none.
		signUp.onFinished();
		assertEquals(1, ShadowLog.getLogsForTag("PushActivity").size());
		Config.pushEnabled = false;
		signUp.onFinished();
		assertEquals(1, ShadowLog.getLogsForTag("PushActivity").size());
	}
}

/*
 * Opens the end screen with the extras of a four-target stage. It checks the exp, highest-stage
 * and star preferences that the screen writes, its texts, whether it charges the bonus offer, and
 * which screen each button opens.
 */
package com.raldato.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.yungame.huoxiantuji.yifutongmm.R;

import org.junit.Test;

import java.util.List;

public class EndTest extends AppTest {
	/** The end screen as GameActivity opens it, for a stage of 4 hits. */
	private EndActivity end(int level, int subLevel, boolean win, int headshots, int perfect, int fine, int good) {
		// The screen reads the stage from LEVEL and SUB_LEVEL. For example, level 0 with sub-level
		// 2 is titled Stage 1-3.
		prefs.edit().putInt("LEVEL", level).putInt("SUB_LEVEL", subLevel).commit();
		Intent intent = new Intent(menu, EndActivity.class).putExtra("WIN", win).putExtra("EXP", 800)
				.putExtra("TOTAL", "4/4").putExtra("PERFECT", perfect + "/4").putExtra("FINE", fine + "/4")
				.putExtra("GOOD", good + "/4").putExtra("HEADSHOTS", headshots + "/4")
				.putExtra("HEADSHOTS_INT", headshots).putExtra("PERFECT_INT", perfect)
				.putExtra("FINE_INT", fine).putExtra("GOOD_INT", good);
		return start(EndActivity.class, intent);
	}

	private int stars(EndActivity end) {
		// The star rating is read back as the drawable resource that the stars view's background
		// was created from.
		return shadowOf(end.findViewById(R.id.stars).getBackground()).getCreatedFromResId();
	}

	@Test
	public void winningTheHighestStageAddsExpOpensTheNextAndOffersTheBonus() {
		prefs.edit().putInt("MAX_LVL", 2).putLong("EXP", 100).commit();
		EndActivity end = end(0, 2, true, 1, 1, 1, 0);
		// MAX_LVL 2 equals stage index 0*3+2, so winning that stage raises it to 3. The 800 reward
		// lifts the stored exp from 100 to 900, while My exp still shows the earlier 100.
		assertEquals(900, prefs.getLong("EXP", 0));
		assertEquals(3, prefs.getInt("MAX_LVL", 0));
		assertEquals(3, prefs.getInt("LEVEL_2_STARS", 0));
		assertEquals(R.drawable.star_3, stars(end));
		assertEquals("Stage 1-3 cleared", text(end, R.id.end_title));
		assertEquals("My exp: 100", text(end, R.id.my_exp));
		assertEquals("Reward: 800", text(end, R.id.reward_exp));
		assertEquals("Headshots: 1/4", text(end, R.id.end_hs));
		idle();
		// idle lets the offer that follows the win go out, and that offer charges code 02.
		assertEquals(List.of("30000876716302"), charges());

		click(end, R.id.level_next);
		assertEquals(1, prefs.getInt("LEVEL", -1));
		assertEquals(0, prefs.getInt("SUB_LEVEL", -1));
		// Next moves on to LEVEL 1 and SUB_LEVEL 0, which is stage index 3 after 2, and opens the
		// tutorial.
		assertEquals("TutorialActivity", opened(end));
	}

	@Test
	public void starsCountTheGoodShotsAndTheBestIsKept() {
		prefs.edit().putInt("MAX_LVL", 5).putInt("LEVEL_2_STARS", 3).commit();
		// One headshot, one perfect and one fine shot gave 3 stars above. Perfect, fine and good
		// give 2 here, and fine with good gives 1.
		assertEquals(R.drawable.star_2, stars(end(0, 2, true, 0, 1, 1, 1)));
		assertEquals(R.drawable.star_1, stars(end(0, 2, true, 0, 0, 1, 1)));
		// The stored best of 3 stars is kept, and MAX_LVL 5 is already above stage 2, so neither
		// value changes.
		assertEquals(3, prefs.getInt("LEVEL_2_STARS", 0));
		assertEquals(5, prefs.getInt("MAX_LVL", 0));
	}

	@Test
	public void aLostStageKeepsTheHighestStageAndOffersOnlyAgain() {
		Config.promptPayOnWin = true;
		prefs.edit().putInt("MAX_LVL", 2).putBoolean("TUTORIAL_ON", false).commit();
		EndActivity end = end(0, 2, false, 0, 0, 0, 0);
		assertEquals(800, prefs.getLong("EXP", 0));
		assertEquals(2, prefs.getInt("MAX_LVL", 0));
		assertEquals(View.GONE, end.findViewById(R.id.level_next).getVisibility());
		assertEquals("Stage 1-3 failed", text(end, R.id.end_title));
		idle();
		// A loss still adds the 800 exp but leaves MAX_LVL at 2, hides Next, and charges nothing
		// even with promptPayOnWin set.
		assertTrue(charges().isEmpty());

		click(end, R.id.level_again);
		assertEquals(0, prefs.getInt("LEVEL", -1));
		// Again keeps LEVEL 0 and SUB_LEVEL 2, so the same stage is replayed.
		assertEquals(2, prefs.getInt("SUB_LEVEL", -1));
		assertEquals("GameActivity", opened(end));
	}

	@Test
	public void backReturnsToTheLevelPageOfTheNextStageAfterAWin() {
		// With the win offer off, the empty charge list below covers both the won and the lost
		// screen.
		Config.promptPayOnWin = false;
		EndActivity won = end(2, 2, true, 1, 0, 0, 0);
		click(won, R.id.back);
		assertEquals("Levels_1_Activity", opened(won));
		EndActivity lost = end(2, 2, false, 0, 0, 0, 0);
		click(lost, R.id.back);
		// From level 2, sub-level 2, Back opens Levels_1 after a win but Levels_0 after a loss.
		assertEquals("Levels_0_Activity", opened(lost));
		assertTrue(charges().isEmpty());

		EndActivity last = end(7, 2, true, 1, 0, 0, 0);
		// With LEVEL 7 and SUB_LEVEL 2, even a win hides Next.
		assertEquals(View.GONE, last.findViewById(R.id.level_next).getVisibility());
	}
}

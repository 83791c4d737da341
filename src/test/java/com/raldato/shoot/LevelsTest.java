/*
 * Checks the three level-select pages: which stage buttons are enabled by the highest stage
 * reached, which star picture each shows, what a stage tap stores and opens, and how next, back
 * and open all move between or change the pages. Stage buttons are found by resource name,
 * level_N, and the pages hold stages from 0, 9 and 17 up to 23.
 */
package com.raldato.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.yungame.huoxiantuji.yifutongmm.R;

import org.junit.Test;

public class LevelsTest extends AppTest {
	private View view(Activity page, String name) {
		// Looks an id up by its name in the app's package, so names such as level_10 and
		// level_10_stars need no constants.
		return page.findViewById(page.getResources().getIdentifier(name, "id", page.getPackageName()));
	}

	@Test
	public void stagesAboveTheHighestReachedAreLockedAndStarsShowTheBest() {
		// MAX_LVL 10 unlocks stages up to 10; stage 9, with no stars stored, shows star_0.
		prefs.edit().putInt("MAX_LVL", 10).putInt("LEVEL_10_STARS", 3).commit();
		Levels_1_Activity page = start(Levels_1_Activity.class);
		assertTrue(view(page, "level_10").isEnabled());
		assertFalse(view(page, "level_11").isEnabled());
		assertEquals(View.INVISIBLE, view(page, "level_11_stars").getVisibility());
		assertEquals(R.drawable.star_3, shadowOf(view(page, "level_10_stars").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.star_0, shadowOf(view(page, "level_9_stars").getBackground()).getCreatedFromResId());
	}

	@Test
	public void aStageStoresLevelAndSubLevelAndOpensTheTutorialOrTheGame() {
		Levels_0_Activity first = start(Levels_0_Activity.class);
		// Stage 5 is level 5 / 3 = 1, sub-level 5 % 3 = 2; with the tutorial on by default it
		// opens the tutorial first.
		click(first, R.id.level_5);
		assertEquals(1, prefs.getInt("LEVEL", -1));
		assertEquals(2, prefs.getInt("SUB_LEVEL", -1));
		assertEquals("TutorialActivity", opened(first));
		assertTrue(first.isFinishing());

		prefs.edit().putBoolean("TUTORIAL_ON", false).commit();
		Levels_2_Activity last = start(Levels_2_Activity.class);
		// Stage 23 is level 7, sub-level 2, and with the tutorial off it opens the game.
		click(last, R.id.level_23);
		assertEquals(7, prefs.getInt("LEVEL", -1));
		assertEquals(2, prefs.getInt("SUB_LEVEL", -1));
		assertEquals("GameActivity", opened(last));
	}

	@Test
	public void nextAndBackTurnThePages() {
		Levels_0_Activity first = start(Levels_0_Activity.class);
		click(first, R.id.next);
		assertEquals("Levels_1_Activity", opened(first));
		Levels_1_Activity second = start(Levels_1_Activity.class);
		click(second, R.id.next);
		assertEquals("Levels_2_Activity", opened(second));
		Levels_1_Activity again = start(Levels_1_Activity.class);
		click(again, R.id.back);
		assertEquals("Levels_0_Activity", opened(again));
		Levels_2_Activity third = start(Levels_2_Activity.class);
		click(third, R.id.back);
		assertEquals("Levels_1_Activity", opened(third));
	}

	private void openAllStaysOnThePageWithStagesEnabled(Activity page, int firstStage, int lastStage) {
		// After open all the page must neither start another screen nor close.
		click(page, R.id.open_all);
		for (int i = firstStage; i <= lastStage; i++) {
			assertTrue(view(page, "level_" + i).isEnabled());
		}
		assertNull(opened(page));
		assertFalse(page.isFinishing());
	}

	@Test
	public void openAllEnablesThePagesStagesForSelectionAndTheLastPageStartsItsFirst() {
		Levels_0_Activity first = start(Levels_0_Activity.class);
		openAllStaysOnThePageWithStagesEnabled(first, 0, 8);
		click(first, R.id.level_8);
		assertEquals("TutorialActivity", opened(first));

		openAllStaysOnThePageWithStagesEnabled(start(Levels_1_Activity.class), 9, 16);

		Levels_2_Activity last = start(Levels_2_Activity.class);
		// On the last page open all also stores stage 17, level 5 sub-level 2, the page's first
		// stage.
		click(last, R.id.open_all);
		assertTrue(view(last, "level_23").isEnabled());
		assertEquals(5, prefs.getInt("LEVEL", -1));
		assertEquals(2, prefs.getInt("SUB_LEVEL", -1));
	}
}

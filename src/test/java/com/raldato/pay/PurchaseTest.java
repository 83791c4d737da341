/*
 * Drives purchases through PayHelper.showPayDialog or the screens' own pay buttons, with the test
 * billing answer set to paid (0) or left unpaid. It checks the rewards saved in preferences, the
 * screens' labels, and the payment report and analytics lines written to the log.
 */
package com.raldato.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jpay.sdk.JPay;
import com.raldato.shoot.AppTest;
import com.raldato.shoot.Armory_0_Activity;
import com.raldato.shoot.EndActivity;
import com.raldato.shoot.Store_0_Activity;
import com.raldato.shoot.Store_1_Activity;
import com.yungame.huoxiantuji.yifutongmm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** A charge goes from PayHelper to the billing SDK, whose answer PayResultHandler acts on. */
public class PurchaseTest extends AppTest {
	/** What the screens do to sell a product; the test's own call makes it paid. */
	private void buy(Activity screen, String id) {
		// Answer 0 makes the charge paid. idle runs the answer posted to the main looper, so the
		// reward is saved by the time buy returns.
		JPay.setTestAnswer(0);
		PayHelper.showPayDialog(screen, id);
		idle();
	}

	private List<String> logged(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private void assertItems(int count) {
		for (int i = 0; i < 3; i++) {
			// With a default of 1, a key that was never written passes only when the expected
			// count is 1.
			assertEquals(count, prefs.getInt("ITEM_" + i + "_COUNTER", 1));
		}
	}

	@Test
	public void theFirstStorePageGetsBothExpPacks() {
		Store_0_Activity store = start(Store_0_Activity.class);
		buy(store, "30000876716303");
		assertEquals(60000, prefs.getLong("EXP", 0));
		buy(store, "30000876716306");
		// Code 03 grants 60000 exp and code 06 grants 200000, so both together give 260000.
		assertEquals(260000, prefs.getLong("EXP", 0));
		assertEquals("Exp: 260000", ((TextView) store.findViewById(R.id.exp_title)).getText().toString());
	}

	@Test
	public void theSecondStorePageGetsTheExpPack() {
		buy(start(Store_1_Activity.class), "30000876716303");
		assertEquals(60000, prefs.getLong("EXP", 0));
	}

	@Test
	public void theArmoryGetsTheExpPack() {
		buy(start(Armory_0_Activity.class), "30000876716306");
		assertEquals(200000, prefs.getLong("EXP", 0));
	}

	@Test
	public void theBonusPackGivesExpAndItemsOnceAndIsReportedAndLogged() {
		JPay.setTestAnswer(0);
		// While BONUS_USED is unset, the banner sells the bonus pack priced at 100 coins. That
		// pack gives 8000 exp, sets each item count to 2, and sets BONUS_USED.
		click(menu, R.id.banner);
		assertEquals(8000, prefs.getLong("EXP", 0));
		assertItems(2);
		assertTrue(prefs.getBoolean("BONUS_USED", false));
		assertTrue(logged("JPay").contains("report payment 100"));
		String event = logged("MobclickAgent").stream().filter(m -> m.startsWith("event YipaySuccess")).findFirst().get();
		assertTrue(event, event.contains("money=100") && event.contains("title=Bonus pack"));
	}

	@Test
	public void theMenuPacksGiveExpAndItemsAndTheBigPackHidesTheBanner() {
		buy(menu, "30000876716301");
		assertEquals(100000, prefs.getLong("EXP", 0));
		// Code 01 grants 100000 exp and two of each item, which leaves every counter at 3.
		assertItems(3);
		assertFalse(menu.isFinishing());

		prefs.edit().putBoolean("BONUS_USED", true).commit();
		click(menu, R.id.banner);
		assertEquals(200000, prefs.getLong("EXP", 0));
		// Once BONUS_USED is set, the banner sells a 100000 exp pack instead. Exp reaches 200000,
		// each counter reaches 5, and the banner is then hidden.
		assertItems(5);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.banner).getVisibility());
	}

	@Test
	public void theEndScreenBonusGivesExpAndItems() {
		JPay.setTestAnswer(0);
		// A won end screen offers its bonus without a tap. With answer 0, idle lets that charge be
		// paid, which adds 100000 exp to the stage's 500.
		EndActivity end = start(EndActivity.class, new Intent(menu, EndActivity.class).putExtra("WIN", true).putExtra("EXP", 500));
		idle();
		assertEquals(100500, prefs.getLong("EXP", 0));
		assertEquals("My exp: 100500", ((TextView) end.findViewById(R.id.my_exp)).getText().toString());
		assertItems(3);
	}

	@Test
	public void anUnpaidAnswerShowsTheMessageAndIsLoggedWhileAnalyticsIsOn() {
		// No paid answer is set here, so the charge comes back unpaid. That shows the cancel toast
		// and logs one YipayFailed event.
		PayHelper.showPayDialog(menu, "30000876716307");
		idle();
		assertEquals("payment cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals(1, logged("MobclickAgent").stream().filter(m -> m.startsWith("event YipayFailed")).count());

		PayHelper.analyticsEnabled = false;
		try {
			buy(menu, "30000876716301");
			JPay.setTestAnswer(1);
			PayHelper.showPayDialog(menu, "30000876716307");
			idle();
		} finally {
			// analyticsEnabled is static, so it is restored even on failure to keep it from
			// leaking into later tests.
			PayHelper.analyticsEnabled = true;
		}
		// Neither the paid buy nor the unpaid charge logged a Yipay event while analytics was off.
		// The paid buy still granted its 100000 exp.
		assertEquals(1, logged("MobclickAgent").stream().filter(m -> m.startsWith("event Yipay")).count());
		assertEquals(100000, prefs.getLong("EXP", 0));
	}
}

/*
 * Checks the store pages and the armory against the shared preferences they read and write:
 * experience as a long under EXP, SLOT_n_OPEN for bought slots, GUN for the chosen gun, and the
 * item counters. A lock priced within the player's experience is bought by subtracting its price.
 * One priced beyond it makes two charge offers in order, which end refused with a
 * cancelled-payment toast, and Config.payEnabled turns them off. The special gun is bought through
 * a charge that the payment SDK's test answer lets succeed.
 */
package com.raldato.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.jpay.sdk.JPay;
import com.yungame.huoxiantuji.yifutongmm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The two store pages and the armory. */
public class StoreTest extends AppTest {
	@Test
	public void aLockWithEnoughExpBuysItsSlot() {
		// With 3000 exp, slot 1's lock shows lock and slot 2's shows lock_default.
		prefs.edit().putLong("EXP", 3000).commit();
		Store_0_Activity store = start(Store_0_Activity.class);
		assertEquals("Exp: 3000", text(store, R.id.exp_title));
		assertEquals(R.drawable.lock, shadowOf(store.findViewById(R.id.slot_1_lock).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.lock_default, shadowOf(store.findViewById(R.id.slot_2_lock).getBackground()).getCreatedFromResId());

		// Slot 1 costs 2500, so 3000 leaves 500, and both the lock and unlock views hide.
		click(store, R.id.slot_1_lock);
		assertEquals(500, prefs.getLong("EXP", 0));
		assertEquals("Exp: 500", text(store, R.id.exp_title));
		assertTrue(prefs.getBoolean("SLOT_1_OPEN", false));
		assertEquals(View.INVISIBLE, store.findViewById(R.id.slot_1_lock).getVisibility());
		assertEquals(View.INVISIBLE, store.findViewById(R.id.slot_1_unlock).getVisibility());
		assertEquals(R.drawable.slot_1, shadowOf(store.findViewById(R.id.slot_1).getBackground()).getCreatedFromResId());
		assertFalse(store.isFinishing());
		assertTrue(charges().isEmpty());
	}

	@Test
	public void anOpenSlotBecomesTheGunAndALockedOneRefuses() {
		prefs.edit().putBoolean("SLOT_11_OPEN", true).commit();
		Store_0_Activity store = start(Store_0_Activity.class);
		assertEquals(View.INVISIBLE, store.findViewById(R.id.slot_11_lock).getVisibility());
		// A locked slot leaves GUN unset and the page open; an open one stores its number as GUN
		// and closes the page.
		click(store, R.id.slot_2);
		assertEquals(-1, prefs.getInt("GUN", -1));
		assertFalse(store.isFinishing());
		click(store, R.id.slot_11);
		assertEquals(11, prefs.getInt("GUN", -1));
		assertTrue(store.isFinishing());
	}

	@Test
	public void aLockShortOfExpOffersExpAndThenTheSmallerPack() {
		Store_0_Activity store = start(Store_0_Activity.class);
		// With no exp, two offers are made in this order, and once refused they leave exp at 0.
		click(store, R.id.slot_2_lock);
		assertEquals(List.of("30000876716306", "30000876716303"), charges());
		assertEquals(0, prefs.getLong("EXP", 0));
		assertEquals("payment cancelled", ShadowToast.getTextOfLatestToast());

		// With payment off, another short lock makes no charge.
		Config.payEnabled = false;
		click(store, R.id.slot_3_lock);
		assertEquals(2, charges().size());
	}

	@Test
	public void hackAddsExpAndNextAndBackMoveBetweenThePages() {
		Store_0_Activity first = start(Store_0_Activity.class);
		// hack adds 5000 to the 0 exp.
		click(first, R.id.hack);
		assertEquals(5000, prefs.getLong("EXP", 0));
		assertEquals("Exp: 5000", text(first, R.id.exp_title));
		click(first, R.id.next);
		assertEquals("Store_1_Activity", opened(first));
		assertTrue(first.isFinishing());

		Store_1_Activity second = start(Store_1_Activity.class);
		click(second, R.id.back);
		assertEquals("Store_0_Activity", opened(second));
		assertTrue(second.isFinishing());
	}

	@Test
	public void theSecondPageSellsItsSlotsToo() {
		prefs.edit().putLong("EXP", 20000).commit();
		Store_1_Activity store = start(Store_1_Activity.class);
		// Slot 12 costs the whole 20000.
		click(store, R.id.slot_12_lock);
		assertEquals(0, prefs.getLong("EXP", -1));
		assertTrue(prefs.getBoolean("SLOT_12_OPEN", false));
		assertFalse(store.isFinishing());
		click(store, R.id.slot_12);
		assertEquals(12, prefs.getInt("GUN", -1));
		assertTrue(store.isFinishing());

		Store_1_Activity again = start(Store_1_Activity.class);
		// Slot 9 is sold on this page and makes the same two offers.
		click(again, R.id.slot_9_lock);
		assertEquals(List.of("30000876716306", "30000876716303"), charges());
	}

	@Test
	public void armoryItemsCostExpAndRaiseTheirCounters() {
		prefs.edit().putLong("EXP", 2000).commit();
		Armory_0_Activity armory = start(Armory_0_Activity.class);
		// A counter not yet stored reads as 1.
		assertEquals("1", text(armory, R.id.item_2));
		// Item 2 costs 2000: exp goes to 0 and the counter to 2, and the page shows both.
		click(armory, R.id.item_2);
		assertEquals(0, prefs.getLong("EXP", -1));
		assertEquals(2, prefs.getInt("ITEM_2_COUNTER", 0));
		assertEquals("2", text(armory, R.id.item_2));
		assertEquals("Exp: 0", text(armory, R.id.exp_title));

		// With 0 exp, item 0 makes the two offers and leaves its counter unchanged.
		click(armory, R.id.item_0);
		assertEquals(1, prefs.getInt("ITEM_0_COUNTER", 1));
		assertEquals(List.of("30000876716306", "30000876716303"), charges());

		click(armory, R.id.back);
		assertTrue(armory.isFinishing());
	}

	@Test
	public void theSpecialGunIsSoldForMoneyAndThenChosen() {
		Armory_0_Activity armory = start(Armory_0_Activity.class);
		// Refused, the charge leaves the gun locked.
		click(armory, R.id.item_3);
		assertEquals(List.of("30000876716310"), charges());
		assertFalse(prefs.getBoolean("ITEM_3_OPEN", false));

		JPay.setTestAnswer(0);
		click(armory, R.id.item_3);
		// Paid, the item opens, becomes gun 10 and shows its open picture.
		assertTrue(prefs.getBoolean("ITEM_3_OPEN", false));
		assertEquals(10, prefs.getInt("GUN", -1));
		assertEquals(R.drawable.item_3_open, shadowOf(armory.findViewById(R.id.item_3).getBackground()).getCreatedFromResId());

		// Once the item is open, a click chooses it again without a charge and closes the armory.
		prefs.edit().putInt("GUN", 0).commit();
		click(armory, R.id.item_3);
		assertEquals(10, prefs.getInt("GUN", -1));
		assertTrue(armory.isFinishing());
		assertEquals(2, charges().size());
	}
}

package com.raldato.dispatch;

import com.raldato.shoot.Armory_0_Activity;
import com.raldato.shoot.EndActivity;
import com.raldato.shoot.GameActivity;
import com.raldato.shoot.MenuActivity;
import com.raldato.shoot.Store_0_Activity;
import com.raldato.shoot.Store_1_Activity;

/**
 * Hands a product index to every screen that may act on it. Each screen ignores the indexes that
 * are not its own; of the store pages and the armory only the open one is told.
 */
public final class EventRouter {
	/** After a paid charge: grants the product's reward. */
	public static void dispatchEvent(int index) {
		MenuActivity.dispatchEvent(index);
		GameActivity.applyReward(index);
		EndActivity.handleBonus(index);
		if (Store_0_Activity.isActive()) {
			Store_0_Activity.grantReward(index);
		} else if (Store_1_Activity.isActive()) {
			Store_1_Activity.grantReward(index);
		} else if (Armory_0_Activity.isRunning()) {
			Armory_0_Activity.handleGameEvent(index);
		}
	}

	/** After an unpaid charge: lets the screen go on without the reward or offer another. */
	public static void dispatchAlternateEvent(int index) {
		MenuActivity.dispatchTask(index);
		GameActivity.dispatchPending(index);
		if (Store_0_Activity.isActive()) {
			Store_0_Activity.postPurchaseMessage(index);
		} else if (Store_1_Activity.isActive()) {
			Store_1_Activity.postPurchaseMessage(index);
		} else if (Armory_0_Activity.isRunning()) {
			Armory_0_Activity.postStatMessage(index);
		}
	}
}

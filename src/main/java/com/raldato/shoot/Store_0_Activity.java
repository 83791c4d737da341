/*
 * Shows the first store page: five lockable slots with ids 1 to 4 and 11, an always-open slot 0,
 * an experience total and navigation buttons. onCreate reads each slot's SLOT_<id>_OPEN flag from
 * the default shared preferences and wires the slot, lock and unlock-label views, which it finds
 * by name. A lock tap spends experience through addExp and saves the unlock through unlockSlot,
 * while a slot tap stores the choice under GUN and closes the screen. The static instance and
 * handler let outside code add experience or queue a pay dialog through grantReward and
 * postPurchaseMessage, but only while this screen exists.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raldato.pay.PayHelper;
import com.yungame.huoxiantuji.yifutongmm.R;

public class Store_0_Activity extends Activity implements OnClickListener {
	/**
	 * Static and replaced by each onCreate, so messages go to the newest screen's MessageHandler,
	 * on the thread that ran onCreate.
	 */
	private static Handler		handler			= null;
	private SharedPreferences	prefs;

	private long				exp;
	private SoundManager		sound;
	/**
	 * Open flags indexed 0 to 4 for slot ids 1, 2, 3, 4 and 11; slot 0 has no entry because it is
	 * never locked.
	 */
	private boolean[]			unlocked		= new boolean[5];

	/**
	 * Set at the end of onCreate and cleared in onDestroy; the static entry points do nothing
	 * while it is null.
	 */
	static Store_0_Activity		instance		= null;

	private Marker				cacheHelper;

	/**
	 * Adds a fixed amount to the open screen: 60000 for product index 10 and 200000 for 11, which
	 * also updates the label and lock icons. Other indices, and calls made while no screen is
	 * open, are ignored.
	 */
	public static void grantReward(int aProductIndex) {
		if (instance != null) {
			switch (aProductIndex) {
			case 10:
				instance.addExp(60000);
				break;
			case 11:
				instance.addExp(200000);
				break;
			}

		}
	}

	/**
	 * Only what == 11 has an effect: it queues a message with what 0 and arg1 10, so
	 * MessageHandler opens its case-10 pay dialog on the handler's thread rather than on the
	 * caller's.
	 */
	public static void postPurchaseMessage(int what) {
		if (instance == null) {
			return;
		}

		switch (what) {

		case 11:
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = 10;
			msg.obj = 0;

			// handler is non-null here because onCreate assigns it before it sets instance.
			handler.sendMessage(msg);
			break;

		default:
			return;
		}

	}

	public static boolean isActive() {
		return instance != null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns queued messages into pay dialogs: what 0 picks a dialog by arg1, and any other what or
	 * unlisted arg1 does nothing. As an inner class it shows the dialog over the activity that
	 * created it.
	 */
	final class MessageHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			final Activity activity = Store_0_Activity.this;

			switch (msg.what) {

			case 0: {
				switch (msg.arg1) {
				case 0:
					PayHelper.showPayDialog(activity, "30000876716302");
					break;
				case 1:
					PayHelper.showPayDialog(activity, "30000876716303");
					break;
				case 7:
					PayHelper.showPayDialog(activity, "30000876716305");
					break;
				case 8:
					PayHelper.showPayDialog(activity, "30000876716301");
					break;

				case 9:
					PayHelper.showPayDialog(activity, "30000876716302");
					break;
				case 10:
					PayHelper.showPayDialog(activity, "30000876716303");
					break;

				case 11:
					PayHelper.showPayDialog(activity, "30000876716306");
					break;
				case 12:
					PayHelper.showPayDialog(activity, "30000876716307");
					break;
				case 13:
					PayHelper.showPayDialog(activity, "30000876716308");
					break;
				case 14:
					PayHelper.showPayDialog(activity, "30000876716309");
					break;

				case 15:
					PayHelper.showPayDialog(activity, "30000876716310");
					break;
				case 16:
					PayHelper.showPayDialog(activity, "30000876716311");
					break;
				case 17:
					PayHelper.showPayDialog(activity, "30000876716312");
					break;

				}

			}
				break;

			default:
				return;
			}

		}
	}

	/**
	 * Branches that return keep the screen open (hack, the lock buttons, a tap on a still-locked
	 * slot); branches that break reach finish(), so choosing a slot, back or next closes the
	 * screen. Prices are read again on every tap.
	 */
	@Override
	public void onClick(View aSource) {
		final int price_1 = LevelLoader.getPrice(1);
		final int price_2 = LevelLoader.getPrice(2);
		final int price_3 = LevelLoader.getPrice(3);
		final int price_4 = LevelLoader.getPrice(4);

		final int price_11 = LevelLoader.getPrice(11);

		switch (aSource.getId()) {
		case R.id.hack:
			if (sound != null) {
				sound.play(5);
			}

			// Grants 5000 experience and keeps the screen open; addExp refreshes the label and
			// icons.
			addExp(5000);
			return;

		case R.id.slot_0:
			if (sound != null) {
				sound.play(1);
			}

			// Slot 0 needs no unlock check; the choice is saved and the screen closes below.
			saveGun(0);
			break;

		case R.id.slot_1_lock:
			// Buying needs exp of at least the price: with a price of 5000, an exp of 5000
			// succeeds and 4999 does not.
			if (price_1 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				// Deducts first, then unlockSlot hides this lock, and refreshLockIcons recolors
				// the locks still visible against the reduced total.
				addExp(-price_1);
				unlockSlot(1);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				// When exp is short, the pay dialog opens only if Config.payEnabled is set; every
				// lock button uses the same code.
				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			return;

		case R.id.slot_1:
			// unlocked[0] holds slot 1; for a locked slot the tap plays the error sound and
			// returns, so the screen stays open.
			if (unlocked[0]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(1);
			} else {
				if (sound != null) {
					sound.play(6);
				}

				return;
			}

			break;

		case R.id.slot_2_lock:
			if (price_2 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_2);
				unlockSlot(2);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			return;

		case R.id.slot_2:
			if (unlocked[1]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(2);
			} else {
				if (sound != null) {
					sound.play(6);
				}

				return;
			}

			break;

		case R.id.slot_3_lock:
			if (price_3 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_3);
				unlockSlot(3);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			return;

		case R.id.slot_3:
			if (unlocked[2]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(3);
			} else {
				if (sound != null) {
					sound.play(6);
				}

				return;
			}

			break;

		case R.id.slot_4_lock:
			if (price_4 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_4);
				unlockSlot(4);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			return;

		case R.id.slot_4:
			if (unlocked[3]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(4);
			} else {
				if (sound != null) {
					sound.play(6);
				}

				return;
			}

			break;

		case R.id.slot_11_lock:
			if (price_11 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_11);
				// unlockSlot maps id 11 to unlocked[4].
				unlockSlot(11);
				refreshLockIcons();

			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			return;

		case R.id.slot_11:
			if (unlocked[4]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(11);
			} else {
				if (sound != null) {
					sound.play(6);
				}

				return;
			}

			break;

		case R.id.back:
			if (sound != null) {
				sound.play(0);
			}

			break;

		// The only other registered view is next: it opens the second store page and disables next
		// so that it can't be tapped again while this screen closes.
		default:
			if (sound != null) {
				sound.play(0);
			}

			startActivity(new Intent(this, Store_1_Activity.class));

			findViewById(R.id.next).setEnabled(false);
			break;
		}

		finish();
	}

	/**
	 * The window feature is requested before setContentView, which Android requires.
	 */
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.store_0);

		final Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/octin.ttf");
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		sound = SoundManager.create(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The in-memory total starts from PrefsHelper, and addExp keeps it in sync.
		exp = PrefsHelper.getExp();

		StringBuilder sb = null;

		final Resources r = this.getResources();
		// Assigned before instance, so postPurchaseMessage never sees a live instance with a null
		// handler.
		handler = new MessageHandler();

		final String ns = this.getPackageName();
		// i = 1..5 maps to slot ids 1, 2, 3, 4 and 11. For example, i = 5 reads SLOT_11_OPEN into
		// unlocked[4] and looks up the views slot_11, slot_11_lock and slot_11_unlock.
		for (int i = 1; i <= 5; ++i) {
			int id = i;
			if (id == 5) {
				id = 11;

				sb = new StringBuilder("SLOT_");
				sb.append(id).append("_OPEN");
				unlocked[i - 1] = prefs.getBoolean(sb.toString(), false);
			} else {
				sb = new StringBuilder("SLOT_");
				sb.append(id).append("_OPEN");
				unlocked[i - 1] = prefs.getBoolean(sb.toString(), false);
			}

			sb = new StringBuilder("slot_");
			sb.append(id).append("_unlock");
			final String unlockId = sb.toString();

			// Views are resolved by name at runtime. The layout must therefore contain slot_<id>,
			// slot_<id>_lock and slot_<id>_unlock for every id; otherwise no view is found and the
			// next call fails.
			final TextView unlockText = (TextView) this.findViewById(r
					.getIdentifier(unlockId, "id", ns));
			unlockText.setTypeface(tf);

			sb = new StringBuilder("slot_");
			sb.append(id);
			final String slotId = sb.toString();

			final Button slotButton = (Button) this.findViewById(r
					.getIdentifier(slotId, "id", ns));

			sb = new StringBuilder("slot_");
			sb.append(id).append("_lock");
			final String lockId = sb.toString();

			final Button lockButton = (Button) this.findViewById(r
					.getIdentifier(lockId, "id", ns));
			// An already-open slot hides its lock and label and gets the slot_<id> drawable, the
			// same state that unlockSlot produces on purchase.
			if (unlocked[i - 1]) {
				lockButton.setVisibility(View.INVISIBLE);

				sb = new StringBuilder("slot_");
				sb.append(id);
				slotButton.setBackgroundResource(r.getIdentifier(sb.toString(),
						"drawable", ns));

				unlockText.setVisibility(View.INVISIBLE);
			}

			// Both buttons are always registered; a lock hidden as INVISIBLE receives no taps.
			slotButton.setOnClickListener(this);
			lockButton.setOnClickListener(this);
		}

		final TextView expText = (TextView) this.findViewById(R.id.exp_title);
		sb = new StringBuilder(this.getString(R.string.exp_title));
		sb.append(" ").append(exp);

		expText.setText(sb.toString());
		expText.setTypeface(tf);

		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.next).setOnClickListener(this);
		this.findViewById(R.id.slot_0).setOnClickListener(this);

		// Colors the locks of closed slots, now that exp is loaded.
		refreshLockIcons();

		this.findViewById(R.id.hack).setOnClickListener(this);

		cacheHelper = new Marker();

		// Published last, after all views are wired, so the static calls cannot reach a half-built
		// screen.
		instance = this;
	}

	/**
	 * Releases the sound, then clears instance after super, so any static call made later is
	 * ignored.
	 */
	@Override
	protected void onDestroy() {
		if (sound != null) {
			sound.release();
			sound = null;
		}

		if (cacheHelper != null) {
			cacheHelper = null;
		}

		super.onDestroy();

		instance = null;
	}

	/**
	 * Takes a signed delta (negative to spend), stores it through PrefsHelper, then rereads the
	 * total so that exp matches what was stored. For example, exp 8000 with a delta of -3000 shows
	 * exp_title followed by 5000.
	 */
	private void addExp(long aExpCount) {

		PrefsHelper.addExp(aExpCount);
		exp = PrefsHelper.getExp();

		StringBuilder sb = new StringBuilder(this.getString(R.string.exp_title));
		sb.append(" ").append(exp);

		final TextView text = (TextView) this.findViewById(R.id.exp_title);
		text.setText(sb.toString());

		refreshLockIcons();
	}

	/**
	 * Only visible locks change: lock_default when exp is below the slot's price, lock when it is
	 * affordable. With a price of 3000, an exp of 2999 shows lock_default and 3000 shows lock.
	 * Locks of open slots are hidden and left alone.
	 */
	private void refreshLockIcons() {
		final Resources r = this.getResources();
		final String ns = this.getPackageName();

		for (int i = 1; i <= 5; ++i) {
			int id = i;
			if (id == 5) {
				id = 11;
			}

			final StringBuilder sb = new StringBuilder("slot_");
			sb.append(id).append("_lock");
			final String lock = sb.toString();

			final Button button = (Button) this.findViewById(r.getIdentifier(
					lock, "id", ns));
			if (button.getVisibility() == View.VISIBLE) {
				if (exp < LevelLoader.getPrice(id)) {
					button.setBackgroundResource(R.drawable.lock_default);
				} else {
					button.setBackgroundResource(R.drawable.lock);
				}
			}
		}

	}

	/**
	 * Takes a slot id (1 to 4 or 11) and maps 11 to 5, so that unlocked[id - 1] covers all five
	 * slots. It then hides the lock and label, swaps in the open drawable and saves
	 * SLOT_<id>_OPEN, so the flag survives into the next onCreate.
	 */
	private void unlockSlot(int aId) {
		int i = aId;
		if (i == 11) {
			i = 5;
		}

		unlocked[i - 1] = true;

		final Resources r = this.getResources();
		final String ns = this.getPackageName();

		StringBuilder sb = new StringBuilder("slot_");
		sb.append(aId).append("_lock");
		final String lock = sb.toString();

		this.findViewById(r.getIdentifier(lock, "id", ns)).setVisibility(
				View.INVISIBLE);

		sb = new StringBuilder("slot_");
		sb.append(aId).append("_unlock");
		final String unlock = sb.toString();

		this.findViewById(r.getIdentifier(unlock, "id", ns)).setVisibility(
				View.INVISIBLE);

		sb = new StringBuilder("slot_");
		sb.append(aId);
		final String slot = sb.toString();

		this.findViewById(r.getIdentifier(slot, "id", ns)).setBackgroundResource(
				r.getIdentifier(slot, "drawable", ns));

		// only save state when unlock
		final SharedPreferences.Editor editor = this.prefs.edit();

		sb = new StringBuilder("SLOT_");
		sb.append(aId).append("_OPEN");
		editor.putBoolean(sb.toString(), true);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * Stores the slot id itself (0 to 4 or 11) under GUN, not the array index.
	 */
	private void saveGun(int aIndex) {
		final SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt("GUN", aIndex);
		editor.commit();
	}

}

/*
 * Shows the second store page, with six lockable slots (ids 5 to 9 and 12) that use the same
 * SLOT_<id>_OPEN flags, view names and experience total as the first page. A lock tap buys with
 * experience, or offers payment when the total is short. The loadNext flag keeps the screen open
 * after lock taps and after taps on still-locked slots, and closes it once a valid slot choice has
 * been saved under GUN. back starts the first page and closes this one. The static instance and
 * handler let outside code add experience or queue a pay dialog, but only while this screen
 * exists.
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

public class Store_1_Activity extends Activity implements OnClickListener {
	/**
	 * Static and reassigned in each onCreate, so posts reach the newest page's MessageHandler.
	 */
	private static Handler		handler		= null;

	private SharedPreferences	prefs;

	private SoundManager		sound;

	private long				exp;

	/**
	 * Open flags indexed 0 to 5 for slot ids 5, 6, 7, 8, 9 and 12.
	 */
	private boolean[]			unlocked	= new boolean[6];

	/**
	 * Non-null only between the end of onCreate and onDestroy.
	 */
	static Store_1_Activity		instance	= null;

	private Marker				cacheHelper;

	/**
	 * Product index 10 adds 60000 and 11 adds 200000; anything else, or a call made while no page
	 * is open, changes nothing.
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
	 * Only what == 11 queues anything: a message with what 0 and arg1 10, handled on the handler's
	 * thread.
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
	 * what 0 opens the pay dialog listed for arg1 over this activity; an unlisted arg1 or any
	 * other what is ignored.
	 */
	final class MessageHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			final Activity activity = Store_1_Activity.this;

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
	 * loadNext stays false for every lock tap, for taps on locked slots and for unknown views, so
	 * the page finishes only after a slot is chosen; back finishes by itself.
	 */
	@Override
	public void onClick(View aSource) {
		final int price_5 = LevelLoader.getPrice(5);
		final int price_6 = LevelLoader.getPrice(6);
		final int price_7 = LevelLoader.getPrice(7);
		final int price_8 = LevelLoader.getPrice(8);
		final int price_9 = LevelLoader.getPrice(9);

		final int price_12 = LevelLoader.getPrice(12);

		boolean loadNext = false;

		switch (aSource.getId()) {
		case R.id.slot_5_lock:
			// exp must be at least the price: a price of 4000 with an exp of 4000 buys.
			if (price_5 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				// Spends first; unlockSlot then hides this lock, so the refresh touches only locks
				// that are still visible.
				addExp(-price_5);
				unlockSlot(5);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				// Payment is offered only when Config.payEnabled is set; all locks use the same
				// code.
				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			break;

		case R.id.slot_5:
			// unlocked[0] holds slot 5.
			if (unlocked[0]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(5);

				// The page finishes after the switch.
				loadNext = true;
			} else {
				if (sound != null) {
					sound.play(6);
				}
			}

			break;

		case R.id.slot_6_lock:
			if (price_6 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_6);
				unlockSlot(6);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			break;

		case R.id.slot_6:
			if (unlocked[1]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(6);

				loadNext = true;
			} else {
				if (sound != null) {
					sound.play(6);
				}
			}

			break;

		case R.id.slot_7_lock:
			if (price_7 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_7);
				unlockSlot(7);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			break;

		case R.id.slot_7:
			if (unlocked[2]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(7);

				loadNext = true;
			} else {
				if (sound != null) {
					sound.play(6);
				}
			}

			break;

		case R.id.slot_8_lock:
			if (price_8 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_8);
				unlockSlot(8);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			break;

		case R.id.slot_8:
			if (unlocked[3]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(8);

				loadNext = true;
			} else {
				if (sound != null) {
					sound.play(6);
				}
			}

			break;

		case R.id.slot_9_lock:
			if (price_9 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_9);
				unlockSlot(9);
				refreshLockIcons();
			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			break;

		case R.id.slot_9:
			if (unlocked[4]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(9);

				loadNext = true;
			} else {
				if (sound != null) {
					sound.play(6);
				}
			}

			break;

		case R.id.slot_12_lock:
			if (price_12 <= exp) {
				if (sound != null) {
					sound.play(5);
				}

				addExp(-price_12);
				// unlockSlot maps id 12 to unlocked[5].
				unlockSlot(12);
				refreshLockIcons();

			} else {
				if (sound != null) {
					sound.play(6);
				}

				if (Config.payEnabled) {
					PayHelper.showPayDialog(this, "30000876716306");
				}

			}

			break;

		case R.id.slot_12:
			if (unlocked[5]) {
				if (sound != null) {
					sound.play(1);
				}

				saveGun(12);

				loadNext = true;
			} else {
				if (sound != null) {
					sound.play(6);
				}
			}

			break;
		
		case R.id.back:
			if (sound != null) {
				sound.play(0);
			}

			// Opens the first page and disables back so that it can't be tapped again while this
			// page ends.
			startActivity(new Intent(this, Store_0_Activity.class));
			
			findViewById(R.id.back).setEnabled(false);
			
			this.finish();
			
			break;
		// No other view is registered, so this keeps the page open.
		default:
			break;
		}

		// Set only by a valid slot choice.
		if (loadNext) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// Must run before setContentView, as Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.store_1);

		final Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/octin.ttf");
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		sound = SoundManager.create(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		exp = PrefsHelper.getExp();

		StringBuilder sb = null;

		final Resources r = this.getResources();

		// Set before instance, so postPurchaseMessage always finds a handler.
		handler = new MessageHandler();

		final String ns = this.getPackageName();
		// i = 1..5 maps to ids 5..9 by adding 4, and i = 6 maps to 12. For example, i = 3 reads
		// SLOT_7_OPEN into unlocked[2] and looks up slot_7, slot_7_lock and slot_7_unlock.
		for (int i = 1; i <= 6; ++i) {
			int id = i;
			if (id == 6) {
				id = 12;
			} else {
				id += 4;
			}

			sb = new StringBuilder("SLOT_");
			sb.append(id).append("_OPEN");
			unlocked[i - 1] = prefs.getBoolean(sb.toString(), false);

			sb = new StringBuilder("slot_");
			sb.append(id).append("_unlock");
			final String unlockId = sb.toString();

			// Looked up by name; a missing view for any id makes the following call fail.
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
			// Open slots start with their lock and label hidden and the slot_<id> drawable shown.
			if (unlocked[i - 1]) {
				lockButton.setVisibility(View.INVISIBLE);

				sb = new StringBuilder("slot_");
				sb.append(id);
				slotButton.setBackgroundResource(r.getIdentifier(sb.toString(),
						"drawable", ns));

				unlockText.setVisibility(View.INVISIBLE);
			}

			slotButton.setOnClickListener(this);
			lockButton.setOnClickListener(this);
		}

		final TextView expText = (TextView) this.findViewById(R.id.exp_title);
		sb = new StringBuilder(this.getString(R.string.exp_title));
		sb.append(" ").append(exp);

		expText.setText(sb.toString());
		expText.setTypeface(tf);

		// Besides the slot views, only back gets a listener on this page.
		this.findViewById(R.id.back).setOnClickListener(this);

		refreshLockIcons();

		cacheHelper = new Marker();

		// Published last, so the static calls cannot reach a half-built page.
		instance = this;
	}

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

		// Cleared after super.onDestroy, so any later static call is ignored.
		instance = null;
	}

	/**
	 * Applies a signed delta through PrefsHelper and reloads the stored total. For example, exp
	 * 10000 minus 6000 shows 4000, and the lock colors follow.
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
	 * Same id mapping as onCreate; hidden locks keep their look, and visible ones show
	 * lock_default below the price and lock at or above it.
	 */
	private void refreshLockIcons() {
		final Resources r = this.getResources();
		final String ns = this.getPackageName();

		for (int i = 1; i <= 6; ++i) {
			int id = i;
			if (id == 6) {
				id = 12;
			} else {
				id += 4;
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
	 * Index mapping: 12 goes to 5, and other ids lose 5 (for example 9 becomes 4), matching the
	 * order onCreate fills unlocked. SLOT_<id>_OPEN is saved with commit so the open state
	 * persists.
	 */
	private void unlockSlot(int aId) {
		int i = aId;
		if (i == 12) {
			i = 5;
		} else {
			i -= 5;
		}

		unlocked[i] = true;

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
		editor.commit();
	}

	/**
	 * Saves the slot id (5 to 9 or 12) under GUN.
	 */
	private void saveGun(int aIndex) {
		final SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt("GUN", aIndex);
		editor.commit();
	}
}

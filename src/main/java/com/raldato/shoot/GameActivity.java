/*
 * Runs one game session on the GameState that GameView creates. The activity forwards touches to
 * that state and gives it an EndHandler, which opens the results screen when the game state sends
 * it a message. The back key opens ExitActivity for a result, and the answer either ends the
 * session or resumes it. The static instance and mContinueHandler are set at the end of onCreate,
 * so that static calls such as applyReward and dispatchPending can reach the running session.
 * Before that, applyReward does nothing and dispatchPending finds no handler.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.raldato.pay.PayHelper;
import com.yungame.huoxiantuji.yifutongmm.R;

public class GameActivity extends Activity implements View.OnKeyListener, View.OnTouchListener {
	/**
	 * Set in onCreate. EndHandler, TutorialResetTask and the static reward methods all reach the
	 * current session's state through it.
	 */
	static GameActivity instance = null;

	private GameState gameState;

	private Context activityContext;

	private Handler uiHandler;

	/**
	 * Holds the PurchaseHandler created in onCreate. dispatchPending posts payment requests to it.
	 */
	public static Handler mContinueHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// RESULT_OK from the exit screen ends the session and opens the selection page that lists
		// the current stage. For example, stage 5 goes to Levels_0 (stages 0–8), stage 12 to
		// Levels_1 (9–16) and stage 20 to Levels_2.
		if (resultCode == RESULT_OK) {
			finish();
			if (gameState.stageIndex <= 8)// 跳转到上一个选择界面
				startActivity(new Intent(this, Levels_0_Activity.class));
			else if (gameState.stageIndex <= 16) {
				startActivity(new Intent(this, Levels_1_Activity.class));
			} else {
				startActivity(new Intent(this, Levels_2_Activity.class));
			}
		}
		// 如果点击取消按钮
		else if (resultCode == RESULT_CANCELED) {
			// Unfreezes the beat indicator that onKeyDown froze before opening the exit screen, so
			// play resumes.
			if (gameState != null && gameState.shooter != null && gameState.shooter.beatIndicator != null)
				gameState.shooter.beatIndicator.frozen = false;
		}
	}
	/**
	 * Receives the end-of-game message and fills the results intent. Each ratio extra is built as
	 * "count/total": 7 perfect hits out of 20 gives "7/20". The _INT extras carry the raw counts.
	 */
	final class EndHandler extends Handler {
		private Intent resultIntent;

		public EndHandler(Intent i) {
			resultIntent = i;
		}

		@Override
		public final void handleMessage(Message msg) {
			// WIN is true only when the game state's ammo is exactly 0.
			if (instance.gameState.ammo == 0) {
				resultIntent.putExtra("WIN", true);
			} else
				resultIntent.putExtra("WIN", false);

			resultIntent.putExtra("EXP", instance.gameState.score);
			resultIntent.putExtra("TOTAL", "" + instance.gameState.totalHits + "/" + instance.gameState.shots);
			resultIntent.putExtra("PERFECT", "" + instance.gameState.hits300 + "/" + instance.gameState.totalHits);
			resultIntent.putExtra("FINE", "" + instance.gameState.hits100 + "/" + instance.gameState.totalHits);
			resultIntent.putExtra("GOOD", "" + instance.gameState.hits50 + "/" + instance.gameState.totalHits);
			resultIntent.putExtra("HEADSHOTS", "" + instance.gameState.hits400 + "/" + instance.gameState.totalHits);

			resultIntent.putExtra("HEADSHOTS_INT", instance.gameState.hits400);
			resultIntent.putExtra("PERFECT_INT", instance.gameState.hits300);
			resultIntent.putExtra("FINE_INT", instance.gameState.hits100);
			resultIntent.putExtra("GOOD_INT", instance.gameState.hits50);

			// The state is released and cleared before the results screen starts. Touches that
			// arrive later take onTouch's null branch.
			instance.gameState.release();
			instance.gameState = null;
			startActivity(resultIntent);
			finish();

			super.handleMessage(msg);
		}
	}
	/**
	 * Posted 3 s after the first touch while help is shown. The paused flag it sets lets the next
	 * touch hide the help.
	 */
	public final class TutorialResetTask implements Runnable {
		@Override
		public final void run() {
			instance.gameState.paused = true;
		}
	}
	final class PurchaseHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			// Only what == 0 shows a payment dialog, and arg1 picks the product code. arg1 values
			// without a case (2–6 or above 17) do nothing.
			switch (msg.what) {
			case 0:
				switch (msg.arg1) {
				case 0:
					PayHelper.showPayDialog(GameActivity.this, "30000876716301");
					break;
				case 1:
					PayHelper.showPayDialog(GameActivity.this, "30000876716303");
					break;
				case 7:
					PayHelper.showPayDialog(GameActivity.this, "30000876716305");
					break;
				case 8:
					PayHelper.showPayDialog(GameActivity.this, "30000876716301");
					break;
				case 9:
					PayHelper.showPayDialog(GameActivity.this, "30000876716302");
					break;
				case 10:
					PayHelper.showPayDialog(GameActivity.this, "30000876716303");
					break;
				case 11:
					PayHelper.showPayDialog(GameActivity.this, "30000876716306");
					break;
				case 12:
					PayHelper.showPayDialog(GameActivity.this, "30000876716307");
					break;
				case 13:
					PayHelper.showPayDialog(GameActivity.this, "30000876716308");
					break;
				case 14:
					PayHelper.showPayDialog(GameActivity.this, "30000876716309");
					break;
				case 15:
					PayHelper.showPayDialog(GameActivity.this, "30000876716310");
					break;
				case 16:
					PayHelper.showPayDialog(GameActivity.this, "30000876716311");
					break;
				case 17:
					PayHelper.showPayDialog(GameActivity.this, "30000876716312");
					break;
				default:
					break;
				}
			default:
			}
		}
	}

	public static GameActivity getInstance() {
		return instance;
	}

	/**
	 * The index uses the same numbering as PurchaseHandler's arg1. Indexes 12, 13 and 14 add 30 to
	 * a stored item slot (1, 0, 2) and to the matching on-screen button, and clear its highlight.
	 * Indexes 16 and 17 add 8 ammo, add 40000 or 100000 experience, and clear both game-over flags
	 * so play continues. Any other index does nothing.
	 */
	public static void applyReward(int index) {
		if (instance != null) {
			switch (index) {
		
			case 12:
				PrefsHelper.addItemCount(1, 30);
				instance.gameState.shooter.hintButton.count += 30;
				instance.gameState.shooter.hintButton.highlighted = false;
				break;
			case 13:
				PrefsHelper.addItemCount(0, 30);
				instance.gameState.shooter.bonusButton.count += 30;
				instance.gameState.shooter.bonusButton.highlighted = false;
				break;
			case 14:
				PrefsHelper.addItemCount(2, 30);
				instance.gameState.shooter.menuButton.count += 30;
				instance.gameState.shooter.menuButton.highlighted = false;
				break;
			case 16:
				instance.gameState.shooter.ammo += 8;
				PrefsHelper.addExp(40000L);
				GameState.gameOverHandled = false;
				GameState.gameOver = false;
				break;
			case 17:
				instance.gameState.shooter.ammo += 8;
				PrefsHelper.addExp(100000L);

				GameState.gameOverHandled = false;
				GameState.gameOver = false;
				break;
			}
		}
	}

	/**
	 * Acts only once game over has been handled. Index 16 marks the level complete, and index 17
	 * asks PurchaseHandler to show the dialog for arg1 16.
	 */
	public static void dispatchPending(int index) {
		switch (index) {
		

		case 16:
			if (GameState.gameOverHandled)
				GameState.levelComplete = true;
			break;
		case 17:
			if (GameState.gameOverHandled) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = 16;
				msg.obj = 0;

				mContinueHandler.sendMessage(msg);

			}
			break;
		}
	}

	/**
	 * Both 16 and 17 mark the level complete, and only once game over has been handled.
	 */
	public static void flagPending(int index) {
		switch (index) {

		case 16:
			if (GameState.gameOverHandled)
				GameState.levelComplete = true;
			break;
		case 17:
			if (GameState.gameOverHandled)
				GameState.levelComplete = true;
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		GameView view = (GameView) findViewById(R.id.gameFrame);
		view.setOnTouchListener(this);

		// Shares the state the GameView built in its constructor, which its render thread also
		// uses.
		gameState = view.gameState;
		gameState.handler = new EndHandler(new Intent(this, EndActivity.class));

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		activityContext = this;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Help is shown only on stage 0, and only while TUTORIAL_ON is true; it defaults to true
		// when unset.
		if (gameState.stageIndex == 0 && sharedPreferences.getBoolean("TUTORIAL_ON", true)) {
			gameState.showHelp = true;
		} else {
			gameState.showHelp = false;
		}
		gameState.paused = false;

		uiHandler = new Handler();
		
		// These two are assigned last, so static callers see an instance only once its state and
		// handlers exist.
		mContinueHandler = new PurchaseHandler();
		instance = this;

	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Keys are handled in onKeyDown instead.
		return false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back acts only once the game is loaded or the level is complete. super.onKeyDown is
			// not called for back, so the default back handling never runs and false is returned.
			if (gameState.loaded || GameState.levelComplete) {
				if (gameState != null && gameState.shooter != null && gameState.shooter.beatIndicator != null)
					gameState.shooter.beatIndicator.frozen = true;

				// requestCode 0; the exit screen's answer comes back in onActivityResult.
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.setClass(GameActivity.this, ExitActivity.class);
				startActivityForResult(intent, 0);

			}

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			switch (view.getId()) {
			case R.id.gameFrame:
				// The state is null after EndHandler has run. Sleeping 32 ms slows the flood of
				// touch events while the activity finishes.
				if (gameState == null) {
					Thread.sleep(32);
					return true;
				}
				// ready is read while holding the lock on the gameState object; touches before it
				// is set are consumed and ignored.
				synchronized (gameState) {
					if (!gameState.ready)
						return true;
				}
				// The first touch during help (loaded still false) schedules the pause. Once that
				// task has paused the state, a touch hides the help.
				if (gameState.showHelp) {
					if (!gameState.loaded) {
						uiHandler.postDelayed(new TutorialResetTask(), 3000);
					}
					if (gameState.paused) {
						gameState.showHelp = false;
					}
				}
				// The first touch only sets loaded and is not passed on. Every later touch goes to
				// the game state.
				if (gameState.loaded) {
					gameState.onTouch(event);
				} else {
					gameState.loaded = true;
				}
				break;

			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		// Always consumes the event, even for other views.
		return true;
	}

}

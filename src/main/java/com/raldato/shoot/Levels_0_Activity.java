/*
 * First stage-selection page, for stages 0 to 8. onCreate finds each button and star image by
 * building resource names, shows the star drawable stored for each stage, and disables stages
 * above the saved MAX_LVL. Clicking a stage writes LEVEL and SUB_LEVEL (stage i gives LEVEL i/3
 * and SUB_LEVEL i%3), commits, and opens the tutorial or the game. open_all enables every button
 * here, and next moves to the second page.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yungame.huoxiantuji.yifutongmm.R;

public class Levels_0_Activity extends Activity implements OnClickListener {

	private SoundManager soundManager;
	private Marker levelProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels_0);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundManager = SoundManager.create(this);

		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");
		TextView title = (TextView) findViewById(R.id.lvl_title);
		title.setTypeface(typeface);
		Resources resources = getResources();
		String packageName = getPackageName();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Capped at 8, the last stage on this page. MAX_LVL 3 enables stages 0–3, while MAX_LVL 12
		// enables all nine.
		int maxLevel = Math.min(sharedPreferences.getInt("MAX_LVL", 0), 8);
		for (int i = 0; i <= 8; i++) {
			// IDs are looked up by the name "level_" + i, so the layout must define level_0
			// through level_8 and their _stars partners.
			Button b = (Button) findViewById(resources.getIdentifier("level_" + i, "id", packageName));
			b.setTypeface(typeface);
			b.setOnClickListener(this);

			ImageView stars = (ImageView) findViewById(resources.getIdentifier("level_" + i + "_stars", "id", packageName));
			// Picks the drawable "star_N", where N is the stored star count for that stage and
			// defaults to 0.
			stars.setBackgroundResource(
				resources.getIdentifier("star_" + sharedPreferences.getInt("LEVEL_" + i + "_STARS", 0), "drawable", packageName));
			if (i > maxLevel) {
				b.setEnabled(false);
				stars.setVisibility(View.INVISIBLE);
			}
		}

		findViewById(R.id.open_all).setOnClickListener(this);
		Button nextButton = (Button) findViewById(R.id.next);
		nextButton.setTypeface(typeface);
		nextButton.setOnClickListener(this);

		levelProgress = new Marker();
	}

	@Override
	public void onClick(View view) {
		if (soundManager != null)
			soundManager.play(1);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor edit = sharedPreferences.edit();
		// Starts true, so a stage click falls through to the launch block. Only open_all and next
		// turn it off.
		boolean quit = true;
		switch (view.getId()) {
		case R.id.level_0:
			edit.putInt("LEVEL", 0);
			edit.putInt("SUB_LEVEL", 0);
			break;
		case R.id.level_0_stars:
			quit = true;
			break;
		case R.id.level_1:
			edit.putInt("LEVEL", 0);
			edit.putInt("SUB_LEVEL", 1);
			break;
		case R.id.level_1_stars:
			quit = true;
			break;
		case R.id.level_2:
			edit.putInt("LEVEL", 0);
			edit.putInt("SUB_LEVEL", 2);
			break;
		case R.id.level_2_stars:
			quit = true;
			break;

		case R.id.level_3:
			edit.putInt("LEVEL", 1);
			edit.putInt("SUB_LEVEL", 0);

			break;
		case R.id.level_3_stars:
			quit = true;
			break;

		// For example, level_4 gives LEVEL 1 and SUB_LEVEL 1, since 4/3 = 1 and 4%3 = 1.
		case R.id.level_4:
			edit.putInt("LEVEL", 1);
			edit.putInt("SUB_LEVEL", 1);

			break;
		case R.id.level_4_stars:
			quit = true;
			break;

		case R.id.level_5:
			edit.putInt("LEVEL", 1);
			edit.putInt("SUB_LEVEL", 2);

			break;
		case R.id.level_5_stars:
			quit = true;
			break;
		case R.id.level_6:
			edit.putInt("LEVEL", 2);
			edit.putInt("SUB_LEVEL", 0);

			break;
		case R.id.level_6_stars:
			quit = true;
			break;
		case R.id.level_7:
			edit.putInt("LEVEL", 2);
			edit.putInt("SUB_LEVEL", 1);

			break;
		case R.id.level_7_stars:
			quit = true;
			break;

		case R.id.level_8:
			edit.putInt("LEVEL", 2);
			edit.putInt("SUB_LEVEL", 2);

			break;
		case R.id.level_8_stars:
			quit = true;
			break;
		

		// Enables this page's stages 0 to 8 and stays open, so one can be chosen.
		case R.id.open_all:
			String packageName = getPackageName();
			for (int i = 0; i <= 8; i++) {
				Button b = (Button) findViewById(getResources().getIdentifier("level_" + i, "id", packageName));
				b.setEnabled(true);
			}
			quit = false;
			((Button) findViewById(getResources().getIdentifier("level_" + 0, "id", packageName))).setEnabled(true);
			break;
		case R.id.next:
			// Turning quit off keeps the launch block from also starting a game.
			quit = false;
			startActivity(new Intent(this, Levels_1_Activity.class));
			finish();
			break;

		}

		if (quit) {
			// commit writes synchronously, so the next activity reads the new LEVEL and SUB_LEVEL.
			// TUTORIAL_ON (default true) chooses the tutorial or the game.
			edit.commit();
			if (sharedPreferences.getBoolean("TUTORIAL_ON", true))
				startActivity(new Intent(this, TutorialActivity.class));
			else
				startActivity(new Intent(this, GameActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (soundManager != null) {
			// Releases the sound resources when the page goes away.
			soundManager.release();
			soundManager = null;
		}
		if (levelProgress != null) {
			levelProgress = null;
		}
		super.onDestroy();
	}

}

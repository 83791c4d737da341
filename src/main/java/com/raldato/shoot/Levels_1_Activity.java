/*
 * Second stage-selection page, for stages 9 to 16. It is built like the first page, with a back
 * button added. Stage i still maps to LEVEL i/3 and SUB_LEVEL i%3: stage 9 gives 3/0 and stage 16
 * gives 5/1. open_all returns early and keeps the page open. Every other click ends with finish().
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

public class Levels_1_Activity extends Activity implements OnClickListener {

	private SoundManager soundManager;
	private Marker levelProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels_1);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundManager = SoundManager.create(this);

		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");
		TextView title = (TextView) findViewById(R.id.lvl_title);
		title.setTypeface(typeface);
		Resources resources = getResources();
		String packageName = getPackageName();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The loop starts at 9, so MAX_LVL 10 enables stages 9 and 10, and MAX_LVL 4 disables the
		// whole page.
		int maxLevel = Math.min(sharedPreferences.getInt("MAX_LVL", 0), 16);
		for (int i = 9; i <= 16; i++) {
			Button b = (Button) findViewById(resources.getIdentifier("level_" + i, "id", packageName));
			b.setTypeface(typeface);
			b.setOnClickListener(this);

			ImageView stars = (ImageView) findViewById(resources.getIdentifier("level_" + i + "_stars", "id", packageName));
			stars.setBackgroundResource(
				resources.getIdentifier("star_" + sharedPreferences.getInt("LEVEL_" + i + "_STARS", 0), "drawable", packageName));
			if (i > maxLevel) {
				b.setEnabled(false);
				stars.setVisibility(View.INVISIBLE);
			}
		}

		findViewById(R.id.open_all).setOnClickListener(this);
		Button nextButton = (Button) findViewById(R.id.back);
		nextButton.setTypeface(typeface);
		nextButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.next);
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
		// Only stage buttons leave this true. back and next clear it, and open_all returns before
		// it is read.
		boolean quit = true;
		switch (view.getId()) {
		case R.id.level_9:
			edit.putInt("LEVEL", 3);
			edit.putInt("SUB_LEVEL", 0);
			break;
			
		case R.id.level_10:
			edit.putInt("LEVEL", 3);
			edit.putInt("SUB_LEVEL", 1);
			break;
			
		case R.id.level_11:
			edit.putInt("LEVEL", 3);
			edit.putInt("SUB_LEVEL", 2);
			break;
			
		case R.id.level_12:
			edit.putInt("LEVEL", 4);
			edit.putInt("SUB_LEVEL", 0);
			break;
			
		case R.id.level_13:
			edit.putInt("LEVEL", 4);
			edit.putInt("SUB_LEVEL", 1);
			break;			
		
		case R.id.level_14:
			edit.putInt("LEVEL", 4);
			edit.putInt("SUB_LEVEL", 2);
			break;
		case R.id.level_15:
			edit.putInt("LEVEL", 5);
			edit.putInt("SUB_LEVEL", 0);
			break;
			
		case R.id.level_16:
			edit.putInt("LEVEL", 5);
			edit.putInt("SUB_LEVEL", 1);
			break;
			
		case R.id.open_all:
			Resources resources = getResources();
			String packageName = getPackageName();
			// Enables this page's stages 9 to 16 and stays open, so one can be chosen.
			for (int i = 9; i <= 16; i++) {
				Button b = (Button) findViewById(resources.getIdentifier("level_" + i, "id", packageName));
				b.setEnabled(true);
				
			}
			// Returns before the commit and the finish, so the page stays open with every stage
			// enabled.
			return;
		case R.id.back:
			quit = false;
			startActivity(new Intent(this, Levels_0_Activity.class));
			finish();
			break;
		case R.id.next:
			quit = false;
			startActivity(new Intent(this, Levels_2_Activity.class));
			finish();
			break;

		}

		// The commit must come first, so the launched screen reads the chosen stage.
		if (quit) {
			edit.commit();
			if (sharedPreferences.getBoolean("TUTORIAL_ON", true))
				startActivity(new Intent(this, TutorialActivity.class));
			else
				startActivity(new Intent(this, GameActivity.class));
		}
		// Runs after a stage launch and after back or next. The last two have already called
		// finish(), and calling it again has no further effect.
		finish();
	}

	@Override
	protected void onDestroy() {
		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}
		if (levelProgress != null) {
			levelProgress = null;
		}
		super.onDestroy();
	}

}

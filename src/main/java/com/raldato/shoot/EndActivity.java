/*
 * Results screen shown after a stage. onCreate reads WIN, EXP and the hit counts from the intent
 * extras and adds the reward to the stored EXP. On a win it also advances MAX_LVL and keeps the
 * best star rating for the stage. A stage is addressed as LEVEL*3 + SUB_LEVEL, three stages per
 * level. Back returns to one of three level-select screens, next moves to the following stage and
 * again replays this one. Next and again open the tutorial or the game depending on TUTORIAL_ON.
 * handleBonus grants a bonus only while the screen is alive, through the static instance.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldato.pay.PayHelper;
import com.yungame.huoxiantuji.yifutongmm.R;

public class EndActivity extends Activity implements android.view.View.OnClickListener{
	private boolean win;
	private long rewardExp;
	private SoundManager sound;
	private int levelIndex;
	
	private static EndActivity instance = null;
	
	/**
	 * Only index 9 acts. It adds 100000 EXP, refreshes the my_exp label with the new total, and
	 * adds 2 to each of item counts 0 to 2.
	 */
	public static void handleBonus(int index){
		if(instance == null) return;
		
		switch (index) {
			case 9:
				PrefsHelper.addExp(100000);
				// From here rewardExp holds the total EXP, not the stage reward.
				instance.rewardExp = PrefsHelper.getExp();
				( (TextView) instance.findViewById(R.id.my_exp)).setText(instance.getString(R.string.my_exp_title) + " "
						+ instance.rewardExp);
				
				for (int k = 0; k < 3; k++) { 
					PrefsHelper.addItemCount(k, 2);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every button plays the click sound before its own action.
		if (sound != null){
		    sound.play(0);
		}
		
		switch (v.getId()) {
			case R.id.back:
				finish();
				// Win and loss use different thresholds: stage 8 goes to Levels_1 after a win and
				// to Levels_0 after a loss.
				if(win){
					if (levelIndex <= 7){
						startActivity(new Intent(this, Levels_0_Activity.class));
					}
					else if (levelIndex <= 15){
						startActivity(new Intent(this, Levels_1_Activity.class));
					}
					else{
						startActivity(new Intent(this, Levels_2_Activity.class));
					}
				}else{
					if (levelIndex <= 8){
						startActivity(new Intent(this, Levels_0_Activity.class));
					}
					else if (levelIndex <= 16){
						startActivity(new Intent(this, Levels_1_Activity.class));
					}
					else{
						startActivity(new Intent(this, Levels_2_Activity.class));
					}
				}
				break;
				
			case R.id.level_next:
				SharedPreferences prefsNext = PreferenceManager.getDefaultSharedPreferences(this);
				int levelNext = prefsNext.getInt("LEVEL", 0);
				int subLevelNext = prefsNext.getInt("SUB_LEVEL", 0);
				SharedPreferences.Editor edNext = prefsNext.edit();
				// SUB_LEVEL wraps after 2. LEVEL 1, SUB 2 becomes LEVEL 2, SUB 0, while LEVEL 1,
				// SUB 0 becomes SUB 1.
				if (subLevelNext == 2){
					levelNext++;
					edNext.putInt("LEVEL", levelNext);
					edNext.putInt("SUB_LEVEL", 0);
				}
				else{
					edNext.putInt("LEVEL", levelNext);
					edNext.putInt("SUB_LEVEL", subLevelNext+1);
				}
				edNext.commit();
				
				// TUTORIAL_ON defaults to true, so the tutorial shows unless it was stored as
				// false.
				if (prefsNext.getBoolean("TUTORIAL_ON", true)) {
					startActivity(new Intent(this, TutorialActivity.class));	
		        } else {
		           	startActivity(new Intent(this, GameActivity.class));	
	            }
				finish();
				break;
				
			case R.id.level_again:
				SharedPreferences prefsAgain = PreferenceManager.getDefaultSharedPreferences(this);
				int levelAgain = prefsAgain.getInt("LEVEL", 0);
				int subLevelAgain = prefsAgain.getInt("SUB_LEVEL", 0);
				SharedPreferences.Editor edAgain = prefsAgain.edit();
				// Writes back the same stage, so the replay starts exactly where this run did.
				edAgain.putInt("LEVEL", levelAgain);
				edAgain.putInt("SUB_LEVEL", subLevelAgain);
				edAgain.commit();
				
				if (!prefsAgain.getBoolean("TUTORIAL_ON", true)) {
		           	startActivity(new Intent(this, GameActivity.class));	
		        } else {
					startActivity(new Intent(this, TutorialActivity.class));	
	            } 
				finish();
				break;
		}
	}
	
	
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.end);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sound = SoundManager.create(this);
        
        Bundle v = getIntent().getExtras();
		// Assumes the launching intent carries extras. Without them getExtras returns null and
		// this line fails.
		win = v.getBoolean("WIN");
		rewardExp = v.getInt("EXP");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long exp = prefs.getLong("EXP", 0);
		// For example, LEVEL 2 with SUB_LEVEL 1 gives stage 7.
		levelIndex = prefs.getInt("LEVEL", 0) * 3 + prefs.getInt("SUB_LEVEL", 0);
		SharedPreferences.Editor ed = prefs.edit();
		// The local exp keeps the pre-reward total, which my_exp shows below.
		ed.putLong("EXP", rewardExp + exp);
		if (win){
			int maxLevel = prefs.getInt("MAX_LVL", 0);
			int firstStageOfLevel = prefs.getInt("LEVEL", 0) * 3;
			int stageIndex = firstStageOfLevel + prefs.getInt("SUB_LEVEL", 0);
			
			// Unlocks the next stage only when the highest unlocked stage is won. With MAX_LVL 4,
			// winning stage 4 stores 5, while replaying stage 2 leaves it unchanged.
			if(stageIndex == maxLevel){
		    	maxLevel++;
		    	ed.putInt("MAX_LVL", maxLevel);
		    }
			
			int headshotsHits = v.getInt("HEADSHOTS_INT");
			int perfectHits = v.getInt("PERFECT_INT");
			int fineHits = v.getInt("FINE_INT");
			int goodHits = v.getInt("GOOD_INT");
			
			// Headshots 3, perfect 2, fine 1, good 1 gives 5 > 2, so 3 stars. Headshots 0, perfect
			// 1, fine 1, good 3 fails 1 > 4 and 2 > 3, so 1 star.
			int stars = 1;
			if (headshotsHits + perfectHits > fineHits + goodHits){
				stars = 3;
			}
			else if (headshotsHits + perfectHits + fineHits > goodHits){
				stars = 2;
			}else{
				stars = 1;
			}
			
			// Stores only an improvement, so a worse replay keeps the earlier best.
			if (stars > prefs.getInt("LEVEL_" + stageIndex + "_STARS", 0)){
				ed.putInt("LEVEL_" + stageIndex + "_STARS", stars);
			}
			ImageView starsView = (ImageView) findViewById(R.id.stars);
			Resources resources = getResources();
	        // The drawable is found by name, so star_1 to star_3 must exist.
	        starsView.setBackgroundResource(resources.getIdentifier("star_" + stars, "drawable", getPackageName()));
		}
		ed.commit();
        
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");        
        
        TextView endTitle = (TextView) findViewById(R.id.end_title);
        StringBuilder title = new StringBuilder(getString(R.string.end_title_start));
        
        // Shown 1-based, so LEVEL 0 with SUB_LEVEL 0 reads 1-1.
        title.append(prefs.getInt("LEVEL", 0) + 1).append("-");
        title.append(prefs.getInt("SUB_LEVEL", 0) + 1);
        
        if(!win){
	        title.append(getString(R.string.end_title_lose));
	        endTitle.setText(title.toString());
        }
        else{
        	title.append(getString(R.string.end_title_win));
        	endTitle.setText(title.toString());
        }
        endTitle.setTypeface(font);
                
        TextView myExp = (TextView) findViewById(R.id.my_exp);
        myExp.setText(getString(R.string.my_exp_title) + " " + exp);
        myExp.setTypeface(font);
        
        TextView rewardExpTitle = (TextView) findViewById(R.id.reward_exp);
        rewardExpTitle.setText(getString(R.string.reward_exp_title) + " " + rewardExp);
        rewardExpTitle.setTypeface(font);
        
        TextView perfects = (TextView) findViewById(R.id.end_pf_hits);
        // These labels use the string extras, separate from the int counts used for stars.
        perfects.setText(getString(R.string.st_pf_hits) + " " + v.getString("PERFECT"));
        perfects.setTypeface(font);
        TextView fines = (TextView) findViewById(R.id.end_fn_hits);
        fines.setText(getString(R.string.st_fn_hits) + " " + v.getString("FINE"));
        fines.setTypeface(font);
        TextView goods = (TextView) findViewById(R.id.end_gd_hits);
        goods.setText(getString(R.string.st_gd_hits) + " " + v.getString("GOOD"));
        goods.setTypeface(font);
        TextView totalHits = (TextView) findViewById(R.id.end_total_hits);
        totalHits.setText(getString(R.string.st_hits) + " " + v.getString("TOTAL"));
        totalHits.setTypeface(font);
        TextView headshots = (TextView) findViewById(R.id.end_hs);
        headshots.setText(getString(R.string.st_hs) + " " + v.getString("HEADSHOTS"));
        headshots.setTypeface(font);

        Button nextLevel = (Button) findViewById(R.id.level_next);
        Button againLevel = (Button) findViewById(R.id.level_again);
        nextLevel.setOnClickListener(this);
        againLevel.setOnClickListener(this);
        ((Button) findViewById(R.id.back)).setOnClickListener(this);
        // After a loss, or at stage 23 (LEVEL 7, SUB_LEVEL 2), next is hidden and only again and
        // back remain.
        if (!win || levelIndex == 23){
        	nextLevel.setEnabled(false);
        	nextLevel.setVisibility(View.GONE);
        	againLevel.setVisibility(View.VISIBLE);
        }
        else{
        	nextLevel.setEnabled(true);
        }

		// Passes the static instance, which is this activity at this point.
		if (win && Config.promptPayOnWin)
			PayHelper.showPayDialog(instance, "30000876716302");
	}

	@Override
	protected void onDestroy() {
		if (sound != null) {
            sound.release();
            sound = null;
        }
		super.onDestroy();
		instance = null;
	}
}

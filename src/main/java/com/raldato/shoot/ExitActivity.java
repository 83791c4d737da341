/*
 * Confirmation screen whose layout depends on the "type" extra: 0 or absent shows exit_app,
 * anything else shows exit_game. OK returns RESULT_OK, and cancel returns RESULT_CANCELED and sets
 * Config.exitCancelled.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yungame.huoxiantuji.yifutongmm.R;

public class ExitActivity extends Activity {
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
          
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        if(type == 0){
        	setContentView(R.layout.exit_app);  	
        } else {
        	setContentView(R.layout.exit_game);
        }
    }

    public void onOkClick(View view){
    	setResult(RESULT_OK);
        finish();
    }
    
    public void onCancelClick(View view){
    	setResult(RESULT_CANCELED);
        finish();
        // The shared flag is set even though finish has already been requested.
        Config.exitCancelled = true;
    }
}

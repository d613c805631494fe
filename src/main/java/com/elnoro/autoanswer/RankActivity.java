/*
 * Asks the user to rate the app in the store and limits how often MainActivity shows this request.
 * MainActivity opens it when its launch counter reaches 4. onCreate either resets that counter or
 * turns the prompt off for good, so it can appear at most twice. The rank button turns it off at
 * once and opens the store rating page, or falls back to the install page.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elnoro.autoanswer.utils.util_sharedprf;

public class RankActivity extends Activity 
{
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        
        String sVal = util_sharedprf.GetSharedPreferences(this, GetConstantString(R.string.PRF_RANK_SHOW_COUNT), "0");
        int show_count = Integer.parseInt(sVal);
        // The stored "2" below makes this check true on the second showing. The first showing
        // (default "0") resets the launch counter to 1 so four more launches pass before the next
        // one.
        if (show_count >= 1) {
        	// Never show again ranking
			util_sharedprf.SetBooleanSharedPreferences(this, GetConstantString(R.string.PRF_RANK_SHOW), false);
        } else {
        	// Shown once, so start counter again
        	util_sharedprf.SetSharedPreferences(this, GetConstantString(R.string.PRF_RANK_COUNT), "1");
        }
        
    	util_sharedprf.SetSharedPreferences(this, GetConstantString(R.string.PRF_RANK_SHOW_COUNT), "2");
		        
        setTitle(GetConstantString(R.string.RANK_TITLE));
    	setContentView(R.layout.activity_rank);
    	final RadioGroup mRadioGroup = (RadioGroup)findViewById(R.id.RankGroup);
    	Button mbtnClose = (Button)findViewById(R.id.Later);
    	mbtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	RankActivity.this.finish();
            }
        });
    	Button mbtnRank = (Button)findViewById(R.id.Rank);
    	mbtnRank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Pressing rank disables later prompts whatever option is picked; finish only
            	// schedules the close, so the rest of this handler still runs.
            	util_sharedprf.SetBooleanSharedPreferences(RankActivity.this, RankActivity.this.GetConstantString(R.string.PRF_RANK_SHOW), false);
            	
            	RankActivity.this.finish();
        		int checkedRadio = mRadioGroup.getCheckedRadioButtonId();
        		Boolean bPlayRank = false;
        		// Only the first two options open the store; any other choice, or none (-1), only
        		// shows the thanks message.
        		switch (checkedRadio)
        		{
        		    case R.id.radio0:
        		    	bPlayRank = true;
        		        break;
        		    case R.id.radio1:
        		    	bPlayRank = true;
        		        break;
        		}
        		
        		if (bPlayRank) {
        			RankApp();
        		} else {
        			Toast.makeText(RankActivity.this, RankActivity.this.GetConstantString(R.string.RANK_THANKS),Toast.LENGTH_LONG).show();
        		}
            }
        });
    	
    }
	private String GetConstantString(int s) {
    	return getResources().getString(s);
    }
	
	
	/**
	 * Opens the rating link in whatever app handles it; if none can, it retries with the install
	 * link, and if that also has no handler it shows an error toast.
	 */
	private void RankApp()
	{
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(GetConstantString(R.string.google_play_rank_path)));
		
		try { 
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// Fall back to the install link
			intent.setData(Uri.parse(GetConstantString(R.string.google_play_install_path)));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, GetConstantString(R.string.RANK_ERROR),Toast.LENGTH_SHORT).show();
			}
		}

	}

}

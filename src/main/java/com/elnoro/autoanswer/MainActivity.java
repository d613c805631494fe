/*
 * Main screen of the app, where the user turns auto answer and auto SMS on or off and opens drive
 * mode, settings and share. onCreate wires each button, starts the ScreenStateUpdate service and
 * may open the first-run, rank and upgrade screens. onResume reloads every toggle and the pro flag
 * from shared preferences, so other screens change state by writing those preferences. Ads are
 * created in onResume and destroyed in onStop and onDestroy, and only pro users go without them.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.service.MarketService;
import com.elnoro.autoanswer.billing.UpgradeActivity;
import com.elnoro.autoanswer.classes.myAdMobClass;
import com.elnoro.autoanswer.drivemode.DriveModeActivity;
import com.elnoro.autoanswer.service.ScreenStateUpdate;
import com.elnoro.autoanswer.utils.util_Language;
import com.elnoro.autoanswer.utils.util_notifications;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class MainActivity extends Activity {
	private LinearLayout mView_ADMobLayout;
	private myAdMobClass mMyAdMobClass = null;
	/**
	 * Cached pro flag, refreshed on every resume so ads follow a purchase made on another screen.
	 */
	private Boolean m_isPro = false;
	
	/**
	 * The rank screen opens when the stored launch counter reaches this value, four onCreate calls
	 * after the counter starts at 1.
	 */
	private final static int c_RANK_SHOW_COUNT = 4;
	private final static int c_UPGRADE_SHOW_COUNT = 9;
	/**
	 * Static, so it counts onCreate calls for the life of the process and starts again at 0 when
	 * the process is recreated; -1 means the upgrade screen was already shown.
	 */
	private static int p_UpgradeCounter = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the launcher starts this activity into a task that already has other activities on
		// top, this copy finishes instead of stacking a second main screen.
		if (!isTaskRoot()) {
		    Intent intent = getIntent();
		    String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		        return;
		    }
		}
		
		// Any failure of the market version check is swallowed so it cannot stop the screen from
		// loading.
		try {
			MarketService ms = new MarketService(this).level(MarketService.MINOR);
			ms.checkVersion();
	    } catch (Exception e){}
				
	    util_Language.SetCurrentLanguage(this);
	    
	    m_isPro = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_IS_PRO), false);
	    
		setContentView(R.layout.activity_main);
		
		Button m_btn_drive_mode = (Button)findViewById(R.id.id_btn_drive_mode);
		m_btn_drive_mode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainActivity.this, DriveModeActivity.class);
				startActivity(i);
			}
		});
		
		final ToggleButton m_tgl_enable_auto_answer = (ToggleButton)findViewById(R.id.id_tgl_enable_auto_answer);
		m_tgl_enable_auto_answer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Save the checkbox state in sharedPreferences
				if (m_tgl_enable_auto_answer.isChecked()) {
					util_sharedprf.SetBooleanSharedPreferences(MainActivity.this, getResources().getString(R.string.PRF_AUTO_ANSWER), true);
				} else {
					util_sharedprf.SetBooleanSharedPreferences(MainActivity.this, getResources().getString(R.string.PRF_AUTO_ANSWER), false);
				}
			}
		});	
		
		final ToggleButton m_tgl_enable_auto_sms = (ToggleButton)findViewById(R.id.id_tgl_auto_sms);
		final RelativeLayout rl_auto_sms = (RelativeLayout)findViewById(R.id.id_rel_auto_sms_params);
		m_tgl_enable_auto_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checking does not turn auto SMS on here; AutoSMSActivity does that, and the
				// toggle stays unchecked until onResume reads the saved preference.
				if (m_tgl_enable_auto_sms.isChecked()) {
					Intent i = new Intent(MainActivity.this, AutoSMSActivity.class);
					startActivity(i);
					
					//Gets set by onResume
					m_tgl_enable_auto_sms.setChecked(false);
				} else {
					// Unchecking clears both the SMS flag and its time alert, drops the
					// notification and hides the parameter panel at once.
					util_sharedprf.SetBooleanSharedPreferences(MainActivity.this, getResources().getString(R.string.PRF_AUTO_SMS), false);
					util_sharedprf.SetBooleanSharedPreferences(MainActivity.this, getResources().getString(R.string.PRF_AUTO_SMS_TIME_ALERT), false);
					util_notifications.RemoveNotification(MainActivity.this, util_notifications.AUTO_SMS_NOTIFICATION_ID);
					rl_auto_sms.setVisibility(View.GONE);
				}
			}
		});
		
		
		Boolean bVal = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_AUTO_SMS), false);
		m_tgl_enable_auto_sms.setChecked(bVal);
		
		Button btnEditAutoSMS = (Button)findViewById(R.id.id_img_auto_sms_edit);
		btnEditAutoSMS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainActivity.this, AutoSMSActivity.class);
				startActivity(i);
				
			}
		});
		
		Button btnSettings = (Button)findViewById(R.id.id_settings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(MainActivity.this, SettingsActivity.class);
					startActivity(i);				
				}
			});
		
		Button btnShare = (Button)findViewById(R.id.id_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String sCaption = getResources().getString(R.string.SHARE_CAPTION);
						String sBody = getResources().getString(R.string.SHARE_BODY);
						String sLink = getResources().getString(R.string.google_play_install_path);
						String sSend = getResources().getString(R.string.SHARE_SEND);
						
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				          // Marks the chooser to be cleared if the task is reset from the
				          // launcher, so returning to the app shows this screen rather than the
				          // share dialog.
				          shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				          shareIntent.setType("text/plain");
				          shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  sCaption);
				          shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n" +  sBody + "\n\n" + sLink);
				          MainActivity.this.startActivity(Intent.createChooser(shareIntent, sSend));
					}
				});	
		// Create the advertising
		mView_ADMobLayout = (LinearLayout) findViewById(R.id.id_ly_ads);
		mMyAdMobClass = new myAdMobClass(this, mView_ADMobLayout);
		
		
		// The screen state service is started on each create; a running service only gets another
		// start request.
		Intent i = new Intent(this, ScreenStateUpdate.class);
		startService(i);
		
		// The flag defaults to true, so the first-run screen opens once and is never shown again
		// after the flag is written false.
		if (util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_FIRST_RUN), true))
		{
			Intent i_w = new Intent(this, FirstActivity.class);
			startActivity(i_w);
			util_sharedprf.SetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_FIRST_RUN), false);
		}
		
		// Both checks run on every create, including after rotation, since neither is tied to
		// savedInstanceState.
		ShowRank();
		ShowUpgrade();
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		if (mMyAdMobClass != null)
			mMyAdMobClass.DestroyAds();

	}
    @Override
    protected void onResume() {
        super.onResume();
        m_isPro = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_IS_PRO), false);
        
       	// Ads are shown or removed to match the current pro flag, which may have changed while the
       	// screen was in the background.
       	if (mMyAdMobClass != null && !m_isPro)
    		mMyAdMobClass.CreateAds();
       	else if (mMyAdMobClass != null && m_isPro)
    		mMyAdMobClass.DestroyAds();
       	
        // Resyncs the toggle with the stored flag, which undoes the forced uncheck done in the
        // auto SMS click handler.
        final ToggleButton tgl_enable_auto_sms = (ToggleButton)findViewById(R.id.id_tgl_auto_sms);
       	
       	Boolean bVal = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_AUTO_SMS), false);
		tgl_enable_auto_sms.setChecked(bVal);
		
    	RelativeLayout rl_auto_sms = (RelativeLayout)findViewById(R.id.id_rel_auto_sms_params);
       	// The parameter panel and its notification text show only while auto SMS is on.
       	if (bVal) {
       		TextView txt_auto_sms = (TextView)findViewById(R.id.id_txt_auto_sms_params);
       		String sVal = util_sharedprf.GetSharedPreferences(this, getResources().getString(R.string.PRF_AUTO_SMS_TEXT_NOTIF), "");
       		txt_auto_sms.setText(sVal);
       		rl_auto_sms.setVisibility(View.VISIBLE);
       	} else  	{
       		rl_auto_sms.setVisibility(View.GONE);
       		
       	}
       	
       	bVal = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_AUTO_ANSWER), false);
       	ToggleButton m_tgl_enable_auto_answer = (ToggleButton)findViewById(R.id.id_tgl_enable_auto_answer);
       	m_tgl_enable_auto_answer.setChecked(bVal);

    }
    
    /**
     * Ads are destroyed on every stop and rebuilt in the next onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mMyAdMobClass != null)
			mMyAdMobClass.DestroyAds();
    }

    
    private String GetConstantString(int s) {
    	return getResources().getString(s);
    }
    
    /**
     * Counts launches in a string preference and opens RankActivity when the count hits 4;
     * RankActivity then resets or disables the counter.
     */
    private void ShowRank() {
    	Boolean bShow = util_sharedprf.GetBooleanSharedPreferences(this, GetConstantString(R.string.PRF_RANK_SHOW), true);
    	if (bShow) {
	    	String sVal = util_sharedprf.GetSharedPreferences(this, GetConstantString(R.string.PRF_RANK_COUNT), "1");
	    	int show_count = Integer.parseInt(sVal);
	    	// The new count is written before RankActivity runs its onCreate, because
	    	// startActivity returns first; for example, count 4 opens the screen and stores 5, and
	    	// RankActivity then sets it back to 1.
	    	if (show_count == c_RANK_SHOW_COUNT ) {
	    	
	    		Intent i = new Intent(this, RankActivity.class);
				startActivity(i);
	    	} 
	    	// Increase the counter
	    	util_sharedprf.SetSharedPreferences(this, GetConstantString(R.string.PRF_RANK_COUNT), Integer.toString(show_count + 1));
    	}
    }
    
    /**
     * Shows the upgrade screen once per process, on the tenth onCreate; the counter goes 0 to 9,
     * the next call opens the screen and sets -1, which stops all further counting.
     */
    private void ShowUpgrade() {
    	if (p_UpgradeCounter == c_UPGRADE_SHOW_COUNT ) {
    		p_UpgradeCounter = -1; // there is no need in future checks 
    		Intent i = new Intent(this, UpgradeActivity.class);
    		// False tells UpgradeActivity that this is a general offer rather than a request for a
    		// particular item.
    		i.putExtra("isItemRequest", false); 
			startActivity(i);
    	} else if (p_UpgradeCounter >= 0) {
    		p_UpgradeCounter++;
    	}
    	
    }
}

/*
 * One-time opt-in screen for auto answer: Yes saves PRF_AUTO_ANSWER as true, No saves it as false,
 * and either one finishes the screen. The back key is swallowed, so it cannot dismiss the screen
 * and leaving normally means picking one of the two buttons. The ring time spinner shares its key
 * and default with the settings screen, so a choice made here shows up there.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.elnoro.autoanswer.enums.enumDefaults;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class WelcomeWhistleActivity extends Activity 
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whistle_welcome);
		
		Button mNo = (Button)findViewById(R.id.id_dis_sms_no);
		Button mYes = (Button)findViewById(R.id.id_dis_sms_yes);
		
		mYes.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The flag is only written on a button press; until then nothing is stored for
				// this key.
				util_sharedprf.SetBooleanSharedPreferences(WelcomeWhistleActivity.this, WelcomeWhistleActivity.this.getResources().getString(R.string.PRF_AUTO_ANSWER), true);
				
				finish();
			}
		});
		
		mNo.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				util_sharedprf.SetBooleanSharedPreferences(WelcomeWhistleActivity.this, WelcomeWhistleActivity.this.getResources().getString(R.string.PRF_AUTO_ANSWER), false);
				
				finish();
			}
		});
		
		//PRF_RING_TIME
		final Spinner m_sp_ring_time = (Spinner) findViewById(R.id.id_sp_ring_time);
		m_sp_ring_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				String sVal = Integer.toString(parent.getSelectedItemPosition());
				util_sharedprf.SetSharedPreferences(WelcomeWhistleActivity.this,
						WelcomeWhistleActivity.this.getResources().getString(R.string.PRF_RING_TIME), sVal);
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		String sVal = util_sharedprf.GetSharedPreferences(this,
				this.getResources().getString(R.string.PRF_RING_TIME), enumDefaults.c_WHISTLE_TIME);
		// The value is a stored position index string; restoring it makes the spinner fire
		// onItemSelected, which saves the same value again.
		m_sp_ring_time.setSelection(Integer.parseInt(sVal));
	}
	
	@Override
	protected void onResume() 
	{
		overridePendingTransition(R.anim.push_up_in, 0);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Consume the back key so the user has to pick yes or no
			return true;
		}

		// Every other key keeps its normal handling.
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Intro screen that fills four text views from HTML string resources and closes on its single
 * button. The isHelpRequest extra switches between first-run mode and help mode. Help mode
 * relabels the button, and only first-run mode chains to WelcomeWhistleActivity when the screen
 * finishes.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WelcomeActivity extends Activity
{
	private boolean m_isHelpRequest;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		// With no extras the screen counts as first run; getBoolean also yields false when the
		// bundle lacks the key.
		if (extras != null) 
		{
			m_isHelpRequest = extras.getBoolean("isHelpRequest");
		}
		else
		{
			m_isHelpRequest = false;
		}
		
		setContentView(R.layout.activity_welcome_screen);
		
		TextView txt_drive_mode = (TextView) findViewById(R.id.id_drive_mode_desc);
		// Html.fromHtml renders the markup in the string resources as styled text instead of raw
		// tags.
		txt_drive_mode.setText(Html.fromHtml(getString(R.string.WELCOME_DRIVE_MODE)));

		TextView txt_auto_answer = (TextView) findViewById(R.id.id_whistle_desc);
		txt_auto_answer.setText(Html.fromHtml(getString(R.string.WELCOME_AUTO_ANSWER)));
		
		TextView txt_auto_sms = (TextView) findViewById(R.id.id_auto_sms_desc);
		txt_auto_sms.setText(Html.fromHtml(getString(R.string.WELCOME_AUTO_SMS)));
		
		TextView txt_widget = (TextView) findViewById(R.id.id_widget_desc);
		txt_widget.setText(Html.fromHtml(getString(R.string.WELCOME_WIDGET)));

		Button img_close = (Button) findViewById(R.id.id_welcome_go);
		img_close.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		if(m_isHelpRequest)
		{
			img_close.setText(this.getResources().getString(R.string.BTN_CLOSE));
		}
	}

	@Override
	protected void onResume() 
	{
		// Same slide-up entrance as the other screens.
		overridePendingTransition(R.anim.push_up_in, 0);
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		// On first run, closing the screen opens the whistle opt-in screen. A destruction that
		// recreates it, such as a rotation, does not.
		if(m_isHelpRequest == false && isFinishing())
		{
			// Show the new activity
			Intent i_w = new Intent(WelcomeActivity.this, WelcomeWhistleActivity.class);
			startActivity(i_w);
		}
		
		super.onDestroy();
	}		
}

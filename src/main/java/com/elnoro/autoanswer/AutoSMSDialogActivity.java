/*
 * Asks whether to turn the automatic SMS on. Yes closes the dialog and opens AutoSMSActivity to
 * set it up, and No only closes it.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AutoSMSDialogActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable_auto_sms);
		Button mNo = (Button) findViewById(R.id.id_en_sms_no);
		Button mYes = (Button) findViewById(R.id.id_en_sms_yes);
		
	    mYes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				  // finish only marks the dialog to close, so the following startActivity still
				  // runs, and Back from the settings screen does not return to this dialog.
				  finish();
				  Intent i = new Intent(AutoSMSDialogActivity.this, AutoSMSActivity.class);
				  startActivity(i);
		}});
		
		mNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
		}});
		
		
		
	}
}

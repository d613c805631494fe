/*
 * Asks whether to turn the automatic SMS off. Yes stores false under PRF_AUTO_SMS, removes the
 * notification posted under AUTO_SMS_NOTIFICATION_ID and closes the dialog. No only closes it.
 */
package com.elnoro.autoanswer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnoro.autoanswer.utils.util_notifications;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class AlertAutoSMSDialogActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disable_auto_sms);
		Button mNo = (Button) findViewById(R.id.id_dis_sms_no);
		Button mYes = (Button) findViewById(R.id.id_dis_sms_yes);
		
		mYes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The flag is cleared before the notification is removed, so once the dialog
				// closes both the stored state and the status bar show the feature as off.
				util_sharedprf.SetBooleanSharedPreferences(
						AlertAutoSMSDialogActivity.this, 
						getResources().getString(R.string.PRF_AUTO_SMS), 
						false);
				util_notifications.RemoveNotification(AlertAutoSMSDialogActivity.this, 
						util_notifications.AUTO_SMS_NOTIFICATION_ID);
				finish();
		}});
		
		mNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
		}});

	
		
	}
	
	
	
	
}

/*
 * Registers a ScreenReceiver for screen on and off events for as long as the service exists. On
 * each start command with screen_state true it may open AlertAutoSMSDialogActivity. The dialog
 * opens only when auto SMS is on, the screen alert preference is on, the time alert is off, and
 * PhoneCallReceiver.p_bIsRinging shows no ringing call. onDestroy unregisters the receiver
 * registered in onCreate.
 */
package com.elnoro.autoanswer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elnoro.autoanswer.AlertAutoSMSDialogActivity;
import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class ScreenStateUpdate extends Service {

	private static final String TAG = "ScreenStateUpdate";
	private static final boolean DEBUG = false;
	
	private BroadcastReceiver mReceiver = null;

	@Override
	public void onCreate() {
		super.onCreate();

		final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);

		mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, theFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A start without the extra counts as screen off and does nothing.
		boolean screenOn = intent.getBooleanExtra("screen_state", false);

		
		if (screenOn){
	
			Boolean isAutoSMSEn = util_sharedprf.GetBooleanSharedPreferences(this,
					this.getResources().getString(R.string.PRF_AUTO_SMS), false);

			Boolean isScreenAlert = util_sharedprf.GetBooleanSharedPreferences(this,
					getResources().getString(R.string.PRF_AUTO_SMS_SCREEN_ALERT), true);
			
			Boolean isTimeAlert = util_sharedprf.GetBooleanSharedPreferences(this,
					getResources().getString(R.string.PRF_AUTO_SMS_TIME_ALERT), false);

			
			// The p_bIsRinging check keeps the dialog from opening over a ringing call.
			if (isAutoSMSEn && isScreenAlert && !isTimeAlert && !PhoneCallReceiver.p_bIsRinging) {
				Intent i = new Intent(this, AlertAutoSMSDialogActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}
			

		}

		

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	@Override
	public void onDestroy() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);

	
	}
}

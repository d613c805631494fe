/*
 * Ends auto SMS when its broadcast arrives: it clears the auto SMS and time-alert preferences,
 * then replaces the running auto SMS notification with an end notification.
 */
package com.elnoro.autoanswer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_notifications;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class AutoSMSbyTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent arg1) {

		util_sharedprf.SetBooleanSharedPreferences(context, context.getResources().getString(R.string.PRF_AUTO_SMS),
				false);
		// ScreenStateUpdate skips its screen-on alert while this flag is true, so it is reset
		// together with the auto SMS flag.
		util_sharedprf.SetBooleanSharedPreferences(context, context.getResources().getString(R.string.PRF_AUTO_SMS_TIME_ALERT), false);
		util_notifications.RemoveNotification(context, util_notifications.AUTO_SMS_NOTIFICATION_ID);
		util_notifications.showGeneralNotification(context, context.getResources().getString(R.string.SMS_END_NOT), context.getResources().getString(R.string.app_name), R.drawable.ic_auto_sms_end_ind,
				util_notifications.AUTO_SMS_END_NOTIFICATION_ID);

	}
	
	

}

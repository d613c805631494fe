/*
 * Reads the current ringer mode on each broadcast. Only in vibrate mode does it open
 * AutoSMSDialogActivity in a new task, and only when auto SMS is off and the silence-alert
 * preference is on (default true). Normal and silent modes do nothing.
 */
package com.elnoro.autoanswer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.elnoro.autoanswer.AutoSMSDialogActivity;
import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class RingerModeStateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent arg1) {

		// The mode is read from AudioManager, not from the broadcast, so the intent's contents are
		// not used.
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:

			break;
		case AudioManager.RINGER_MODE_SILENT:

			break;

		case AudioManager.RINGER_MODE_VIBRATE:

			Boolean isAutoSMSEn = util_sharedprf.GetBooleanSharedPreferences(context,
					context.getResources().getString(R.string.PRF_AUTO_SMS), false);

			Boolean bAlertEn = util_sharedprf.GetBooleanSharedPreferences(context,
					context.getResources().getString(R.string.PRF_AUTO_SILENCE_ALERT), true);

			// When auto SMS is already enabled, the dialog is skipped.
			if (!isAutoSMSEn) {
				if (bAlertEn) {
					Intent i = new Intent(context, AutoSMSDialogActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}

			break;

		}

	}

}

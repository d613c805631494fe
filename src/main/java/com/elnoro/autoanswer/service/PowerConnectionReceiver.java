/*
 * Holds a full wake lock while external power is connected and announces the change with
 * c_WAKELOCK_ACTIVE or c_WAKELOCK_NOT_ACTIVE broadcasts. The lock lives in a static field so a
 * later disconnect broadcast can release it. On disconnect the lock is kept, and nothing is
 * broadcast, while DriveModeActivity.pb_ForceScreenOn is set.
 */
package com.elnoro.autoanswer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.elnoro.autoanswer.drivemode.DriveModeActivity;

public class PowerConnectionReceiver extends BroadcastReceiver {
	public final static String c_WAKELOCK_ACTIVE = "WAKELOCK_ACTIVE";
	public final static String c_WAKELOCK_NOT_ACTIVE = "WAKELOCK_NOT_ACTIVE";
	private final static String c_WAKELOCK_NAME = "com.elnoro.autoanswer";
	private static PowerManager.WakeLock ms_WakeLock = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (action.contains(Intent.ACTION_POWER_CONNECTED)) {

			// A lock still held from an earlier connect is released before it is replaced.
			StopWakeLock();
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			ms_WakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					c_WAKELOCK_NAME);

			ms_WakeLock.acquire();

			// Listeners learn the new lock state through this broadcast, which carries no extras.
			Intent newIntent = new Intent();
			newIntent.setAction(c_WAKELOCK_ACTIVE);
			context.sendBroadcast(newIntent);

		} else {
			if (action.contains(Intent.ACTION_POWER_DISCONNECTED)
					&& !DriveModeActivity.pb_ForceScreenOn) {

				StopWakeLock();

				Intent newIntent = new Intent();
				newIntent.setAction(c_WAKELOCK_NOT_ACTIVE);
				context.sendBroadcast(newIntent);

			}

		}

	}

	/**
	 * Does nothing when no lock is held, so calling it twice in a row releases at most once.
	 */
	public void StopWakeLock() {

		if (ms_WakeLock != null) {
			ms_WakeLock.release();
			ms_WakeLock = null;
		}

	}

}

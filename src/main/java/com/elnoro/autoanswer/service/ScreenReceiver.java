/*
 * Turns each screen broadcast into one start of ScreenStateUpdate.
 */
package com.elnoro.autoanswer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ScreenStateUpdate for screen on and off. It hands the state back to that
 * service as the "screen_state" extra (true: screen on).
 */
public class ScreenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, ScreenStateUpdate.class);
		// Any action other than ACTION_SCREEN_ON, such as screen off, gives false.
		i.putExtra("screen_state", Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
		context.startService(i);
	}
}

/*
 * Answers the ringing call on the service's worker thread: through TelecomManager from API 26, and
 * earlier by sending a headset button press and release as media key events.
 */
package com.elnoro.autoanswer.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

/**
 * Answers the ringing call; RingCallService starts it when a whistle is heard.
 */
@SuppressLint("NewApi")
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
			tm.acceptRingingCall();
		} else {
			// Before API 26 the call is answered by a pressed and released headset button.
			sendHeadsetHook(KeyEvent.ACTION_DOWN);
			// The release follows the press, so the pair reads as one click.
			sendHeadsetHook(KeyEvent.ACTION_UP);
		}
	}

	private void sendHeadsetHook(int action) {
		KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK);

		// From API 19 the key goes through AudioManager; earlier it goes out as an ordered media
		// button broadcast that only receivers holding CALL_PRIVILEGED get.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.dispatchMediaKeyEvent(event);
		} else {
			Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
			i.putExtra(Intent.EXTRA_KEY_EVENT, event);
			sendOrderedBroadcast(i, "android.permission.CALL_PRIVILEGED");
		}
	}
}

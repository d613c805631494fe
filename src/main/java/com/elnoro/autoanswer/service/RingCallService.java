/*
 * Waits a configured ring time after an incoming call starts ringing, then silences a normal
 * ringer, shows a notification and starts recorder and detector threads that listen for a whistle.
 * The first whistle sets PhoneCallReceiver.m_bIsWhistleDetected, starts AutoAnswerIntentService
 * and stops listening. PhoneCallReceiver starts this service on ringing and stops it on off-hook
 * or idle. onDestroy tears down the timer, the threads and the notification.
 */
package com.elnoro.autoanswer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.audio_decoder.DetectorThread;
import com.elnoro.autoanswer.audio_decoder.OnSignalsDetectedListener;
import com.elnoro.autoanswer.audio_decoder.RecorderThread;
import com.elnoro.autoanswer.enums.enumDefaults;
import com.elnoro.autoanswer.utils.util_notifications;
import com.elnoro.autoanswer.utils.util_sharedprf;

import java.util.Timer;
import java.util.TimerTask;

public class RingCallService extends Service {

	public static String m_const_WhistleDetected_action = "WhistleDetected";
	private DetectorThread detectorThread;
	private RecorderThread recorderThread;

	String m_sNumber = "";

	private Boolean bActive = false;

	private static final boolean DEBUG = false;
	private static final String TAG = "RingCallService";

	private Boolean mbWhistleDetected = false;

	private Timer m_Timer = null;

	@Override
	public void onCreate() {
		super.onCreate();
		PhoneCallReceiver.m_bIsWhistleDetected = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While bActive is true, repeated start commands are ignored until stop clears it.
		if (!bActive) {
			bActive = true;
			mbWhistleDetected = false;
			m_sNumber = intent.getStringExtra("Number");

			int iRingSeconds = 8;

			// The stored preference index maps to a ring delay. The default "3" gives 8 seconds,
			// so with the 2-second start delay the task runs after (8 + 2) * 1000 = 10000 ms.
			// Indexes not listed keep the initial 8.
			switch (Integer.parseInt(util_sharedprf.GetSharedPreferences(this,
					getResources().getString(R.string.PRF_RING_TIME), enumDefaults.c_WHISTLE_TIME))) {
			case 0:
				iRingSeconds = 4;
				break;
			case 1:
				iRingSeconds = 6;
				break;
			case 3:
				iRingSeconds = 8;
				break;
			case 4:
				iRingSeconds = 10;
				break;
			case 5:
				iRingSeconds = 12;
				break;
			case 6:
				iRingSeconds = 24;
				break;
			}

			m_Timer = new Timer();
			m_Timer.schedule(new mainTask(), (iRingSeconds + enumDefaults.c_WHISTLE_START_TIME) * 1000);

		}
		return START_NOT_STICKY;
	}

	private class mainTask extends TimerTask {
		@Override
		public void run() {

			// Listening starts only if the call is still ringing and the session was not stopped
			// meanwhile; otherwise the timer is just cancelled.
			synchronized (RingCallService.this) {
				if (bActive && PhoneCallReceiver.p_bIsRinging) {

					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					// Only a normal ringer is silenced. PhoneCallReceiver restores the mode it
					// saved at ringing once the call goes idle.
					if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
						am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				
					util_notifications.showGeneralNotification(RingCallService.this,
							getResources().getString(R.string.app_name),
							getResources().getString(R.string.AUTO_ANSWER), R.drawable.ic_whistle_ind,
							util_notifications.AUTO_WHISTLE_NOTIFICATION_ID);
				
					StartWhistleListen();
					// Cancelling after this one-shot run ends the timer's background thread.
					m_Timer.cancel();
			
				} else {
					m_Timer.cancel();
				}
			}
		}
	}

	private void StartWhistleListen() {

		String sVal = util_sharedprf.GetSharedPreferences(this,
				getResources().getString(R.string.ST_AUTO_ANSWER_WHISTLE_DETECTOR),
				enumDefaults.c_WHISTLE_DETECTOR);

		// The detector level is the stored preference plus one, so the default "1" gives level 2.
		int iDetectorLevel = Integer.parseInt(sVal);
		iDetectorLevel++;

		Boolean bVal = util_sharedprf.GetBooleanSharedPreferences(this,
				getResources().getString(R.string.PRF_AUTO_ANSWER_NOISE_CANCELLATION), false);

		recorderThread = new RecorderThread(bVal);

		detectorThread = new DetectorThread(recorderThread, iDetectorLevel);
		detectorThread.setOnSignalsDetectedListener(new OnSignalsDetectedListener() {

			@Override
			public void onWhistleDetected() {
				// Only the first detection acts; later callbacks are ignored.
				if (!mbWhistleDetected) {

					// The flag is set before answering so that PhoneCallReceiver turns the speaker
					// on at off-hook.
					PhoneCallReceiver.m_bIsWhistleDetected = true;
					startService(new Intent(RingCallService.this, AutoAnswerIntentService.class));

					mbWhistleDetected = true;

					stop();
				}
			}
		});

		recorderThread.start();
		detectorThread.start();

	}

	@Override
	public void onDestroy() {
		stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Synchronized with the timer task, so a stop cannot interleave with starting the listeners.
	 * Setting bActive to false makes a task that is still pending only cancel the timer.
	 */
	private synchronized void stop() {
		m_Timer.cancel();
		bActive = false;
		if (recorderThread != null) {
			recorderThread.stopRecording();
			recorderThread = null;
		}
		if (detectorThread != null) {
			detectorThread.stopDetection();
			detectorThread = null;
		}
		util_notifications.RemoveNotification(this, util_notifications.AUTO_WHISTLE_NOTIFICATION_ID);

	}

}

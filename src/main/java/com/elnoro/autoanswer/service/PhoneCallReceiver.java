/*
 * Follows one call session across phone-state broadcasts, keeping its state in static fields so it
 * persists between broadcasts. Ringing records the number, saves the ringer mode and may start
 * RingCallService to listen for a whistle. Off-hook stops that service and may turn the speaker
 * on. Idle restores audio, may start ServiceSendSMS or LastCallActivity for an unanswered or
 * waiting call, then resets every field. A ringing that arrives while a number is already saved
 * counts as a waiting call. RingCallService and ScreenStateUpdate read p_bIsRinging, and
 * RingCallService sets m_bIsWhistleDetected.
 */
package com.elnoro.autoanswer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.drivemode.DriveModeActivity;
import com.elnoro.autoanswer.drivemode.LastCallActivity;
import com.elnoro.autoanswer.utils.util_Contact;
import com.elnoro.autoanswer.utils.util_sharedprf;

public class PhoneCallReceiver extends BroadcastReceiver {

	private static final String TAG = "ServiceCallReceiver";
	private static final boolean DEBUG = false;

	private static Boolean m_bInComingCall = false;
	private static Boolean m_bIsMissedCall = false;

	private static Boolean m_bAutoWhistleEnabled = false;
	private static Boolean m_bCallAnswer = false;
	private static int m_RingerMode = AudioManager.RINGER_MODE_NORMAL;
	public static Boolean m_bIsWhistleDetected = false;
	public static Boolean p_bIsRinging =false;

	private static String savedNumber = null, savedNumberWCall = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			// Outgoing calls only record the number. A number saved here makes a later ringing
			// broadcast in the same session count as a waiting call.
			if (savedNumber == null)
				savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// do when the phone is ringing
			if (savedNumber == null) {
				// First ringing of a session. RingCallService's timer checks p_bIsRinging to
				// confirm the call still rings before it starts listening.
				p_bIsRinging=true;

				savedNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				m_bAutoWhistleEnabled = util_sharedprf.GetBooleanSharedPreferences(context,
						context.getResources().getString(R.string.PRF_AUTO_ANSWER), true);

				Boolean bVal = util_sharedprf.GetBooleanSharedPreferences(context,
						context.getResources().getString(R.string.PRF_AUTO_ANSWER_IN_DRIVE_MODE), false);

				// Auto answer restricted to drive mode
				if (!DriveModeActivity.pb_DriveModeEn && bVal) {
					// With the drive-mode-only preference set and drive mode off, whistle
					// answering is disabled for this call.
					m_bAutoWhistleEnabled = false;
				}
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// The ringer mode is saved before RingCallService can silence it, and it is
				// restored on idle.
				m_RingerMode = am.getRingerMode();
				if (m_bAutoWhistleEnabled) {
					Intent i = new Intent(context, RingCallService.class);
					i.putExtra("Number", savedNumber);
					context.startService(i);
				}
				// The call counts as missed until an off-hook state clears it.
				m_bIsMissedCall = true;
				m_bIsWhistleDetected = false;
				m_bInComingCall = true;
			} else if (savedNumberWCall == null) {
				// A ringing while a number is already saved is a waiting call. Its number is kept
				// separately and the session stays flagged as missed.
				m_bIsMissedCall = true;
				savedNumberWCall = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			}

		} else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

			
			p_bIsRinging=false;
			// m_bCallAnswer limits the speaker handling to the first off-hook of a session.
			if (!m_bCallAnswer) {
				if (m_bInComingCall) {

					// Answering stops the whistle listener that was started on ringing.
					if (m_bAutoWhistleEnabled) {
						
						Intent i2 = new Intent(context, RingCallService.class);
						context.stopService(i2);
					}
					
					// The speaker goes on for a whistle-answered call or in drive mode, but only
					// when no headset is active.
					if (m_bIsWhistleDetected  || DriveModeActivity.pb_DriveModeEn) {


						setSpeakerState(context, true,true);
						
					}
				} else {
					// Without the incoming flag the call is outgoing, and the speaker is used only
					// in drive mode.
					if (DriveModeActivity.pb_DriveModeEn) {
						setSpeakerState(context, true, true);
					}

				}
			}

			m_bCallAnswer = true;
			// If a waiting call was saved, the session stays missed so that idle still reports the
			// waiting call.
			if (savedNumberWCall == null) {
				m_bIsMissedCall = false;

			}

		} else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

			
			p_bIsRinging=false;
			if (m_bInComingCall) {

				// The speaker is turned off unconditionally and the ringer mode saved at ringing
				// is restored, undoing any silencing by RingCallService.
				setSpeakerState(context, false, false);

				AudioManager p_AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				p_AudioManager.setRingerMode(m_RingerMode);

				if (m_bAutoWhistleEnabled) {
					Intent i = new Intent(context, RingCallService.class);
					context.stopService(i);
				}
			} else {
				if (DriveModeActivity.pb_DriveModeEn) {
					setSpeakerState(context, false, false);

				}

			}

			if (m_bIsMissedCall) {


				/* Auto Send SMS - Start */
				Boolean bVal = util_sharedprf.GetBooleanSharedPreferences(context,
						context.getResources().getString(R.string.PRF_AUTO_SMS), false);
				
			

				if (bVal) {

					// Auto SMS goes only to the first caller. It is sent only when no waiting call
					// was recorded and util_Contact.isPhoneValid accepts the number.
					if (savedNumberWCall == null && util_Contact.isPhoneValid(savedNumber) ) {

						Intent i = new Intent(context, ServiceSendSMS.class);
						i.putExtra("Number", savedNumber);
						context.startService(i);

					}
				}
				/* Auto Send SMS - End */

				/* Calls - Start */
				
				if (DriveModeActivity.pb_DriveModeEn) {
				

					
					String sNumber,sType;

					// Example: A rings, is answered, then B rings. savedNumberWCall is B and the
					// session stays missed, so idle opens LastCallActivity with B and
					// WAITING_CALL, and auto SMS is skipped.
					if (savedNumberWCall == null) {
						sNumber = savedNumber;
						sType = context.getResources().getString(R.string.MISSED_CALL);
					} else {
						sNumber = savedNumberWCall;
						sType = context.getResources().getString(R.string.WAITING_CALL);
					}

					Intent i = new Intent(context, LastCallActivity.class);
					i.putExtra("Number", sNumber);
					i.putExtra("Type", sType);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);

					
					
				
					
				}
				/* Calls - End */

			}

			// Every field is reset so the next ringing starts a new session.
			m_bIsMissedCall = false;
			m_bInComingCall = false;
			m_bAutoWhistleEnabled = false;
			savedNumber = null;
			savedNumberWCall = null;
			m_bCallAnswer = false;
			m_bIsWhistleDetected = false;
		}
	}

	/**
	 * With bCheckHeadset true, the speaker changes only when no Bluetooth or wired headset is
	 * active; with false, it is set unconditionally.
	 */
	private void setSpeakerState(Context context, Boolean bCheckHeadset, Boolean state) {

		AudioManager p_AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (bCheckHeadset) {
			// Only switch the speaker when no headset is connected
			if (!(p_AudioManager.isBluetoothA2dpOn() || p_AudioManager.isBluetoothScoOn()
					|| p_AudioManager.isWiredHeadsetOn()))
				p_AudioManager.setSpeakerphoneOn(state);
		} else {
			p_AudioManager.setSpeakerphoneOn(state);
		}

	}

}

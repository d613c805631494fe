/*
 * Drives the whistle auto-answer flow under Robolectric: phone-state broadcasts reach the
 * receiver, the services it starts are captured, and every AudioRecord reads synthetic tones from
 * a ShadowAudioRecord source provider. The two shadows count accepted calls and record
 * noise-suppressor effects. These, the frame counter and s_Record are static, so setUp resets them
 * for each test and tearDown destroys the service and waits for recording to stop. feed installs
 * the tone source before ring starts RingCallService. Detection runs on recorder and detector
 * threads, so tests poll with waitFor rather than idling the looper.
 */
package com.elnoro.autoanswer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.audio_decoder.DetectorThread;
import com.elnoro.autoanswer.audio_decoder.RecorderThread;
import com.elnoro.autoanswer.drivemode.DriveModeActivity;
import com.elnoro.autoanswer.utils.util_notifications;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WhistleAutoAnswerTest.AnswerShadow.class, WhistleAutoAnswerTest.EffectShadow.class })
public class WhistleAutoAnswerTest {

	/** Counts answered calls, which ShadowTelecomManager does not record. */
	@Implements(TelecomManager.class)
	public static class AnswerShadow extends ShadowTelecomManager {
		/**
		 * Static because the test reads it without holding the TelecomManager instance; setUp
		 * zeroes it.
		 */
		static int s_iAccepted;

		@Implementation
		@Override
		protected void acceptRingingCall() {
			// Only counts, so a test can assert the call was accepted exactly once.
			s_iAccepted++;
		}
	}

	/** Records the effects made on SDK 35, which ShadowAudioEffect misses. */
	@Implements(AudioEffect.class)
	public static class EffectShadow extends ShadowAudioEffect {
		/**
		 * A copy-on-write list, because effects may be added on a recording thread while the test
		 * thread reads the list.
		 */
		static final List<EffectShadow> s_Effects = new CopyOnWriteArrayList<>();
		String m_sType;
		int m_iSession;
		// the device runs its suppressor on a voice recognition session
		boolean m_bEnabled = true;

		/**
		 * Keeps the type and session so a test can check that the suppressor is bound to the
		 * recorder's session; 0 is AudioEffect.SUCCESS, so creation succeeds.
		 */
		@Implementation
		protected int native_setup(Object self, String type, String uuid, int priority, int session, int deviceType,
				String deviceAddress, int[] id, Object[] desc, Parcel attribution, boolean probe) {
			m_sType = type;
			m_iSession = session;
			s_Effects.add(this);
			return 0;
		}

		@Implementation
		@Override
		protected int native_setEnabled(boolean enabled) {
			// Keeps the last requested state; it starts true, so a false here shows the code
			// switched the suppressor off.
			m_bEnabled = enabled;
			return 0;
		}
	}

	// ring checks that this number comes back in the service's "Number" extra.
	private static final String NUMBER = "0541234567";
	// Markers for feed, not frequencies: 0 gives sin(0), so all-zero samples, and -1 selects
	// Gaussian noise.
	private static final int SILENCE = 0, NOISE = -1;
	// Counts reads across all records; it sets the waveform's phase and tells a test that
	// recording has begun.
	private static final AtomicInteger s_iFrames = new AtomicInteger();
	// Volatile because the source provider sets it off the test thread; null means no record has
	// started reading.
	private static volatile AudioRecord s_Record;

	private Application m_App;
	private AudioManager m_Am;
	private ServiceController<RingCallService> m_Service;

	@Before
	public void setUp() {
		m_App = RuntimeEnvironment.getApplication();
		m_Am = (AudioManager) m_App.getSystemService(Context.AUDIO_SERVICE);
		// Static flag, so it is reset here or a value set by an earlier test would leak in.
		DriveModeActivity.pb_DriveModeEn = false;
		// An idle broadcast first clears call state that an earlier test may have left in the
		// receiver.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		// ring takes the next started service, so older ones must not be queued.
		shadowOf(m_App).clearStartedServices();
		AnswerShadow.s_iAccepted = 0;
		EffectShadow.s_Effects.clear();
		s_iFrames.set(0);
		s_Record = null;
		// the device has a noise suppressor
		ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_NS.toString(),
				"58b4b260-8e06-11e0-aa8e-0002a5d5c51b", AudioEffect.EFFECT_INSERT, "NS", "test"));
		// 4 s ring time + 2 s start delay
		pref(R.string.PRF_RING_TIME, "0");
	}

	@After
	public void tearDown() throws Exception {
		if (m_Service != null)
			m_Service.destroy();
		// Gives a recorder thread up to 2 s to stop before the next test swaps the tone source and
		// statics.
		waitFor(() -> s_Record == null || s_Record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED, 2000);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
	}

	@Test
	public void ringingCallListensAfterRingTime() throws Exception {
		feed(SILENCE, 0);
		ring();

		// At 4.5 s, before the 6 s of ring time plus delay, nothing may listen, ring silently or
		// post.
		Thread.sleep(4500);
		assertNull(whistleNotification());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, m_Am.getRingerMode());
		assertNull(s_Record);

		// By about 8.5 s the service must be listening, with the notification posted.
		assertTrue(waitFor(() -> whistleNotification() != null && s_Record != null, 4000));
		assertEquals(AudioManager.RINGER_MODE_SILENT, m_Am.getRingerMode());
		assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, s_Record.getAudioSource());
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, s_Record.getRecordingState());
		// Matches the 44100 Hz that feed uses to build its sine waves.
		assertEquals(44100, s_Record.getSampleRate());
		// noise cancellation setting off: the microphone's effects are left alone
		assertTrue(EffectShadow.s_Effects.isEmpty());
		assertFalse(PhoneCallReceiver.m_bIsWhistleDetected);
	}

	@Test
	public void driveModeOnlyStartsNothingOutsideDriveMode() {
		PreferenceManager.getDefaultSharedPreferences(m_App).edit()
				.putBoolean(m_App.getString(R.string.PRF_AUTO_ANSWER_IN_DRIVE_MODE), true).commit();
		// With the drive-mode-only setting on and drive mode off, a ringing call starts no
		// service.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertNull(shadowOf(m_App).getNextStartedService());
	}

	@Test
	public void whistleAnswersCallOnceAndStopsListening() throws Exception {
		// Every frame is a 2 kHz tone, so detection needs only the start delay.
		feed(2000, 2000);
		ring();

		// 9 s covers the 6 s delay plus detection time.
		assertTrue(waitFor(() -> PhoneCallReceiver.m_bIsWhistleDetected, 9000));
		assertTrue(waitFor(() -> s_Record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED, 2000));
		Thread.sleep(300);
		assertNull(whistleNotification());

		Intent answer = shadowOf(m_App).getNextStartedService();
		assertEquals(AutoAnswerIntentService.class.getName(), answer.getComponent().getClassName());
		// A second started service would mean the call was answered twice.
		assertNull(shadowOf(m_App).getNextStartedService());

		// Building an IntentService does not run its work, so onHandleIntent is called directly.
		Robolectric.buildIntentService(AutoAnswerIntentService.class, answer).create().get()
				.onHandleIntent(answer);
		assertEquals(1, AnswerShadow.s_iAccepted);
	}

	@Test
	public void answeredCallUsesSpeakerUntilIdleRestoresRinger() {
		// Vibrate rather than the normal default, so the restore below is told apart from a reset.
		m_Am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// as RingCallService does on a whistle
		m_Am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		PhoneCallReceiver.m_bIsWhistleDetected = true;

		// Off-hook after a whistle must turn the speaker on and stop RingCallService.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(m_Am.isSpeakerphoneOn());
		assertEquals(RingCallService.class.getName(),
				shadowOf(m_App).getNextStoppedService().getComponent().getClassName());

		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(m_Am.isSpeakerphoneOn());
		// The ringer returns to the mode saved before the call, not to silent.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, m_Am.getRingerMode());
	}

	@Test
	public void speakerStaysOffWithHeadsetOrWithoutWhistle() {
		m_Am.setWiredHeadsetOn(true);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		PhoneCallReceiver.m_bIsWhistleDetected = true;
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(m_Am.isSpeakerphoneOn());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);

		m_Am.setWiredHeadsetOn(false);
		// The flag is not set for this call, so the idle broadcast before it must have cleared the
		// earlier true.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(m_Am.isSpeakerphoneOn());
	}

	@Test
	public void settingsChangeDetectorAndRecorder() throws Exception {
		// High sensitivity hears a whistle broken by a 300 Hz hum; noise cancellation goes off
		pref(R.string.ST_AUTO_ANSWER_WHISTLE_DETECTOR, "2");
		PreferenceManager.getDefaultSharedPreferences(m_App).edit()
				.putBoolean(m_App.getString(R.string.PRF_AUTO_ANSWER_NOISE_CANCELLATION), true).commit();
		// Silence first, so nothing is detected before the effect is checked.
		feed(SILENCE, SILENCE);
		ring();

		// A first frame shows the record started, by which time the effect exists.
		assertTrue(waitFor(() -> s_iFrames.get() > 0, 9000));
		EffectShadow effect = EffectShadow.s_Effects.get(0);
		assertEquals(AudioEffect.EFFECT_TYPE_NS.toString(), effect.m_sType);
		assertEquals(s_Record.getAudioSessionId(), effect.m_iSession);
		assertFalse(effect.m_bEnabled);
		// Frames 0 to 4 of every ten are 2 kHz and frames 5 to 9 are 300 Hz.
		feed(2000, 300);
		assertTrue(waitFor(() -> PhoneCallReceiver.m_bIsWhistleDetected, 2000));
	}

	@Test
	public void detectorNeedsEnoughWhistleFrames() throws Exception {
		// half the frames a whistle: too few for Low and Medium
		assertEquals(0, detections(1, 2000, 300));
		assertEquals(0, detections(2, 2000, 300));
		// High hears no whistle in silence, noise or a hum
		assertEquals(0, detections(3, SILENCE, SILENCE));
		assertEquals(0, detections(3, NOISE, NOISE));
		assertEquals(0, detections(3, 300, 300));
	}

	private int detections(int level, int hz, int otherHz) throws Exception {
		feed(hz, otherHz);
		// Reset after feed, so the 200-frame wait counts only this run's frames.
		s_iFrames.set(0);
		AtomicInteger fired = new AtomicInteger();
		RecorderThread recorder = new RecorderThread(false);
		DetectorThread detector = new DetectorThread(recorder, level);
		detector.setOnSignalsDetectedListener(fired::incrementAndGet);
		recorder.start();
		detector.start();
		// 200 frames are twenty tone and hum cycles, enough for the detector to fire.
		assertTrue(waitFor(() -> s_iFrames.get() >= 200, 10000));
		detector.stopDetection();
		recorder.stopRecording();
		// Bounded joins, so a stuck thread cannot hang the test.
		detector.join(2000);
		recorder.join(2000);
		return fired.get();
	}

	/** Frames of hz then otherHz, five each; 0 is silence, -1 noise. */
	private static void feed(int hz, int otherHz) {
		// Fixed seed, so the noise is the same on every run.
		Random random = new Random(1);
		ShadowAudioRecord.setSourceProvider(record -> {
			s_Record = record;
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
					int frame = s_iFrames.getAndIncrement();
					// For example frame 7 gives 7 % 10 = 7, not below 5, so it plays otherHz.
					int f = frame % 10 < 5 ? hz : otherHz;
					for (int i = 0; i < size / 2; i++) {
						// The sample index runs on across frames, so the sine stays in phase; with
						// 1024 samples a frame, frame 3 starts at n = 3072.
						int n = frame * (size / 2) + i;
						double v = f == NOISE ? random.nextGaussian() / 3 : Math.sin(2 * Math.PI * f * n / 44100.0);
						// An amplitude of 10000 keeps a full sine inside the short range of
						// ±32767.
						short s = (short) (10000 * v);
						// 16-bit PCM, little-endian: low byte first, then high byte.
						data[offset + 2 * i] = (byte) s;
						data[offset + 2 * i + 1] = (byte) (s >> 8);
					}
					// Always fills the whole buffer, so reads are never short.
					return size;
				}
			};
		});
	}

	private void ring() {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		Intent i = shadowOf(m_App).getNextStartedService();
		assertNotNull(i);
		assertEquals(RingCallService.class.getName(), i.getComponent().getClassName());
		assertEquals(NUMBER, i.getStringExtra("Number"));
		// create then onStartCommand with flags 0 and start id 1, as the system would start it.
		m_Service = Robolectric.buildService(RingCallService.class, i).create().startCommand(0, 1);
	}

	private void phoneState(String state) {
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, state);
		i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER);
		m_App.sendBroadcast(i);
		// Running the main looper delivers the broadcast before this returns, so callers can
		// assert at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pref(int key, String value) {
		PreferenceManager.getDefaultSharedPreferences(m_App).edit().putString(m_App.getString(key), value).commit();
	}

	private Object whistleNotification() {
		NotificationManager nm = (NotificationManager) m_App.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when the notification was never posted or has been cancelled.
		return shadowOf(nm).getNotification(util_notifications.AUTO_WHISTLE_NOTIFICATION_ID);
	}

	private static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		// Checks once more after the deadline, so a condition met at the last moment still counts;
		// false means a timeout.
		return condition.getAsBoolean();
	}
}

/*
 * Reads fixed-size PCM frames from the microphone on its own thread and queues each for
 * DetectorThread, which takes them through getFrameBytes. The bounded queue makes the recorder
 * wait when the detector lags. stopRecording ends the loop and wakes that wait. The recorder and
 * the noise effect are released on every way out of run.
 */
package com.elnoro.autoanswer.audio_decoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.elnoro.autoanswer.utils.util_sdk;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the microphone and hands its frames to DetectorThread. WhistleApi works on 44100 Hz,
 * mono, 16 bit frames of 2048 bytes.
 */
@SuppressLint("NewApi")
public class RecorderThread extends Thread {

	static final int c_SAMPLE_RATE = 44100;
	static final int c_CHANNELS = 1;
	static final int c_BITS_PER_SAMPLE = 16;
	/**
	 * 2048 bytes are 1024 16-bit mono samples, about 23 ms at 44100 Hz, so ten frames span about
	 * 232 ms.
	 */
	static final int c_FRAME_BYTE_SIZE = 2048;

	private Boolean m_bNoiseCancellation;
	private volatile boolean m_bRecording = true;

	// The recorder waits while the detector is this many frames behind.
	private BlockingQueue<byte[]> m_Frames = new ArrayBlockingQueue<byte[]>(16);

	/**
	 * noiseCancellation true turns the microphone's noise suppressor off while listening, so a
	 * whistle is not filtered out.
	 */
	public RecorderThread(Boolean noiseCancellation) {
		m_bNoiseCancellation = noiseCancellation;
	}

	@Override
	public void run() {
		// At least one frame, also when getMinBufferSize returns a negative error code.
		int iBufferSize = Math.max(c_FRAME_BYTE_SIZE, AudioRecord.getMinBufferSize(c_SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord audioRecord = new AudioRecord(util_sdk.GetAudioSource(), c_SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, iBufferSize);

		NoiseSuppressor noiseSuppressor = null;
		// NoiseSuppressor exists from API 16, and only on devices that have the effect.
		if (m_bNoiseCancellation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& NoiseSuppressor.isAvailable()) {
			noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
			if (noiseSuppressor != null)
				noiseSuppressor.setEnabled(false);
		}

		try {
			audioRecord.startRecording();
			while (m_bRecording) {
				// A fresh array per frame, because a queued frame is read later on the detector
				// thread and a reused one would be overwritten first.
				byte[] frame = new byte[c_FRAME_BYTE_SIZE];
				// Short or failed reads are dropped, so only whole frames reach the detector.
				if (audioRecord.read(frame, 0, c_FRAME_BYTE_SIZE) == c_FRAME_BYTE_SIZE)
					m_Frames.put(frame);
			}
		} catch (InterruptedException e) {
			// stopRecording interrupts a wait for the detector
		} finally {
			if (noiseSuppressor != null)
				noiseSuppressor.release();
			audioRecord.stop();
			audioRecord.release();
		}
	}

	/**
	 * The next recorded frame, or null when none came within a tenth of a second.
	 */
	byte[] getFrameBytes() {
		try {
			return m_Frames.poll(100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void stopRecording() {
		// The flag ends the loop after the current read; the interrupt wakes a put that is waiting
		// on a full queue.
		m_bRecording = false;
		interrupt();
	}
}

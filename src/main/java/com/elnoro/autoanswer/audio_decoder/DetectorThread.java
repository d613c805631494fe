/*
 * Runs on its own thread, takes frames from a RecorderThread, tests each with WhistleApi and keeps
 * the last ten verdicts with a running whistle count. When the count reaches the pass score it
 * clears the window and calls the listener. stopDetection, called from another thread, ends the
 * loop.
 */
package com.elnoro.autoanswer.audio_decoder;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import java.util.LinkedList;

/**
 * Tests each recorded frame for a whistle and reports one when enough of the last frames are
 * whistles.
 */
public class DetectorThread extends Thread {

	// Frames looked back on, about a quarter of a second.
	private static final int c_CHECK_LENGTH = 10;

	private RecorderThread m_Recorder;
	private WhistleApi m_WhistleApi;
	private int m_iPassScore;
	/**
	 * Volatile so the loop sees stopDetection; it then ends within one 100 ms poll plus one frame
	 * test.
	 */
	private volatile boolean m_bDetecting = true;
	private OnSignalsDetectedListener m_Listener = null;

	/**
	 * level is the sensitivity spinner position plus one: 1 Low needs 8 whistle frames of the last
	 * 10, 2 Medium 6, 3 High 4.
	 */
	public DetectorThread(RecorderThread recorder, int level) {
		m_Recorder = recorder;
		m_iPassScore = c_CHECK_LENGTH - 2 * level;

		WaveHeader waveHeader = new WaveHeader();
		waveHeader.setChannels(RecorderThread.c_CHANNELS);
		waveHeader.setBitsPerSample(RecorderThread.c_BITS_PER_SAMPLE);
		waveHeader.setSampleRate(RecorderThread.c_SAMPLE_RATE);
		m_WhistleApi = new WhistleApi(waveHeader);
	}

	public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {
		m_Listener = listener;
	}

	@Override
	public void run() {
		LinkedList<Boolean> results = new LinkedList<Boolean>();
		int iWhistles = 0;

		while (m_bDetecting) {
			byte[] frame = m_Recorder.getFrameBytes();
			if (frame == null)
				continue;

			boolean bWhistle = m_WhistleApi.isWhistle(frame);
			results.add(bWhistle);
			if (bWhistle)
				iWhistles++;
			// Past ten verdicts the oldest is dropped and, if it was a whistle, leaves the count,
			// so iWhistles always matches the true entries in results.
			if (results.size() > c_CHECK_LENGTH && results.removeFirst())
				iWhistles--;

			if (iWhistles >= m_iPassScore) {
				// A new whistle has to fill the frames again.
				results.clear();
				iWhistles = 0;
				// Skips the callback when stopDetection came while this frame was being tested.
				if (m_bDetecting && m_Listener != null)
					m_Listener.onWhistleDetected();
			}
		}
	}

	public void stopDetection() {
		m_bDetecting = false;
	}
}

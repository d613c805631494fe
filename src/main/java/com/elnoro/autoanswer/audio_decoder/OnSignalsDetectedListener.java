/*
 * Callback that DetectorThread's run loop calls, on the detector thread, once for each whistle it
 * detects.
 */
package com.elnoro.autoanswer.audio_decoder;

public interface OnSignalsDetectedListener {
	public abstract void onWhistleDetected();
}

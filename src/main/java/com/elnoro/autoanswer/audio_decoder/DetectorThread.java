package com.elnoro.autoanswer.audio_decoder;

public class DetectorThread extends Thread {
	public DetectorThread(RecorderThread recorder, int level) {}
	public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {}
	public void stopDetection() {}
}

package com.elnoro.autoanswer.audio_decoder;

public class RecorderThread extends Thread {
	public RecorderThread(Boolean noiseCancellation) {}
	public void stopRecording() {}
}

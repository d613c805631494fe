package com.elnoro.autoanswer.service;

import android.app.IntentService;
import android.content.Intent;

public class AutoAnswerIntentService extends IntentService {
	public AutoAnswerIntentService() { super("AutoAnswerIntentService"); }
	@Override
	protected void onHandleIntent(Intent intent) {}
}

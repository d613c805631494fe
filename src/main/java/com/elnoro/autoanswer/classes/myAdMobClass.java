package com.elnoro.autoanswer.classes;

import android.app.Activity;
import android.widget.LinearLayout;

public class myAdMobClass {
	public myAdMobClass(Activity activity, LinearLayout layout) {}
	public void CreateAds() {}
	public void DestroyAds() {}
}

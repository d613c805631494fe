/*
 * Holds the activity and layout that a banner is added to, and the single banner view while it is
 * shown.
 */
package com.elnoro.autoanswer.classes;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

/**
 * Puts one banner into the given layout and takes it away again. CreateAds does nothing while a
 * banner is already shown, and DestroyAds does nothing while none is.
 */
public class myAdMobClass {
	private Activity m_Activity;
	private LinearLayout m_Layout;
	private AdView m_AdView = null;

	public myAdMobClass(Activity activity, LinearLayout layout) {
		m_Activity = activity;
		m_Layout = layout;
	}

	public void CreateAds() {
		if (m_AdView != null)
			return;
		m_AdView = new AdView(m_Activity);
		m_Layout.addView(m_AdView);
		m_AdView.loadAd();
	}

	public void DestroyAds() {
		if (m_AdView == null)
			return;
		m_Layout.removeView(m_AdView);
		m_AdView.destroy();
		// Cleared so the next CreateAds builds a new banner instead of returning early.
		m_AdView = null;
	}
}

/*
 * Stand-in for the ad SDK's banner view, which cannot be had here. It is a plain placeholder
 * that shows a labelled bar where the banner would be; it fetches and shows no ad. Only the
 * members myAdMobClass calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
		setTextColor(Color.WHITE);
		setMinHeight(50);
	}

	/** Shows the placeholder banner text. */
	public void loadAd() {
		setText("Ad");
	}

	/**
	 * Only clears the text, unlike the Mobile Ads AdView, whose destroy frees the ad's resources.
	 */
	public void destroy() {
		setText("");
	}
}

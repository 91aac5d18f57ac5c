/*
 * Stand-in for the AMoAd ad SDK's DeviceInfo: the display's size, which the interstitial uses to
 * size its page.
 */
package com.amoad.amoadsdk;

import android.content.Context;
import android.util.DisplayMetrics;

class DeviceInfo {

	/** Pixels per layout unit, vertically. */
	float raitoY;

	/** The display's height in pixels. */
	float clientHeight;

	DeviceInfo(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		raitoY = metrics.density;
		clientHeight = metrics.heightPixels;
	}
}

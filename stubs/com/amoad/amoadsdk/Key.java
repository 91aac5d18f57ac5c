/*
 * Stand-in for the AMoAd ad SDK's Key: the names of the ad server's settings and of the values
 * that the interstitial's xapp:// commands and store links carry.
 */
package com.amoad.amoadsdk;

enum Key {
	enabled,
	freq,
	maxCount,
	fromHHMM,
	toHHMM,
	mondayEnabled,
	tuesdayEnabled,
	wednesdayEnabled,
	thursdayEnabled,
	fridayEnabled,
	saturdayEnabled,
	sundayEnabled,
	minExecCount,
	appKey,
	name,
	appendix,
	interval,
	type,
	show,
	hide,
	text,
	marketUrl,
	command
}

/*
 * Stand-in for the AMoAd ad SDK's SyntaxSugar (the SDK is not served by any registry here):
 * only the typed map that AMoAdSdkInterstitialActivity reads its settings and commands from.
 */
package com.amoad.amoadsdk;

import java.util.HashMap;

class SyntaxSugar {

	static class M<K, V> extends HashMap<K, V> {

		String asString(K key) {
			V value = get(key);
			return value == null ? null : value.toString();
		}

		int asInteger(K key) {
			return asInteger(key, 0);
		}

		/** The default is returned when the key is missing or its value is not a whole number. */
		int asInteger(K key, int defaultValue) {
			try {
				return Integer.parseInt(asString(key).trim());
			} catch (Exception e) {
				return defaultValue;
			}
		}

		boolean asBoolean(K key) {
			return asBoolean(key, false);
		}

		boolean asBoolean(K key, boolean defaultValue) {
			String value = asString(key);
			return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
		}
	}
}

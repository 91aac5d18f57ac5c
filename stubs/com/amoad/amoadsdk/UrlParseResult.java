/*
 * Stand-in for the AMoAd ad SDK's UrlParseResult: what Util makes of a URL or of the ad server's
 * settings, with a flag that tells whether there was anything to make of it.
 */
package com.amoad.amoadsdk;

class UrlParseResult extends SyntaxSugar.M<Key, Object> {

	boolean valid;
}

/*
 * Stand-in for the CyberAgent AMoAd banner SDK's AdCallback: what a banner view tells its screen.
 */
package jp.co.cyberagent;

public interface AdCallback {

	void didReceiveAd();

	void didReceiveEmptyAd();

	void didFailToReceiveAdWithError();
}

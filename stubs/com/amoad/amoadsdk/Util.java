/*
 * Stand-in for the AMoAd ad SDK's Util: it talks to the stand-in ad server on this machine (the
 * base URL in string amoadsdk_wall_server_url, the app key in string unit_id), keeps the
 * interstitial's counters in the app's SharedPreferences and parses xapp:// commands and web
 * store links.
 */
package com.amoad.amoadsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class Util {

	/** Lock on the interstitial's cache file. */
	static final Object obj = new Object();

	private static final String PREFERENCES_NAME = "AMoAdSdk";
	private static final String EXEC_COUNT = "execCount";
	private static final String SHOW_COUNT = "showCount";
	private static final String ACCESS_DATE = "accessDate";
	private static final String XAPP = "xapp://";
	private static final String MARKET_PAGE = "market.android.com/details?";
	private static final String PLAY_PAGE = "play.google.com/store/apps/details?";
	private static final int TIMEOUT_MILLIS = 10000;

	private static final Random random = new Random();

	private static String serverUrl;
	private static String appKey;

	static void startInitialize(Context context) {
		serverUrl = context.getString(R.string.amoadsdk_wall_server_url);
		appKey = context.getString(R.string.unit_id);
	}

	static String getAppKey() {
		return appKey;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	static int getExecCount(Context context) {
		return preferences(context).getInt(EXEC_COUNT, 0);
	}

	static void setExecCount(Context context, int count) {
		preferences(context).edit().putInt(EXEC_COUNT, count).commit();
	}

	static int getShowCount(Context context) {
		return preferences(context).getInt(SHOW_COUNT, 0);
	}

	static void setShowCount(Context context, int count) {
		preferences(context).edit().putInt(SHOW_COUNT, count).commit();
	}

	static void saveAccessDate(Context context) {
		preferences(context).edit().putLong(ACCESS_DATE, System.currentTimeMillis()).commit();
	}

	static boolean isFirstOnToday(Context context) {
		long last = preferences(context).getLong(ACCESS_DATE, 0);
		return last == 0 || !isSameDay(new Date(last), new Date());
	}

	static boolean isSameDay(Date date1, Date date2) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		return day.format(date1).equals(day.format(date2));
	}

	/** A whole number from 0 to n - 1. */
	static int createRandom(int n) {
		return random.nextInt(n);
	}

	/** Not valid when the server can't be reached or sends no settings. */
	static UrlParseResult loadInterstitialParam(String appKey) {
		UrlParseResult result = new UrlParseResult();
		SimpleHttpResponse response = new SimpleHttpResponse(
				open(serverUrl + "param.txt?appKey=" + encode(appKey)), true);
		if (response.code == HttpURLConnection.HTTP_OK) {
			putQuery(response.contents.trim(), result);
			result.valid = !result.isEmpty();
		}
		return result;
	}

	static String getInterstitialURL(HashMap<String, String> params) {
		StringBuilder url = new StringBuilder(serverUrl).append("interstitial.html?appKey=")
				.append(encode(appKey));
		for (Map.Entry<String, String> param : params.entrySet()) {
			url.append('&').append(param.getKey()).append('=').append(encode(param.getValue()));
		}
		return url.toString();
	}

	/** Reports the click on a thread of its own, as the caller is the UI thread. */
	static void sendClick(String appKey, String name, String appendix) {
		final String url = serverUrl + "click.txt?appKey=" + encode(appKey) + "&name=" + encode(name)
				+ "&appendix=" + encode(appendix);
		new Thread(new Runnable() {
			public void run() {
				new SimpleHttpResponse(open(url));
			}
		}).start();
	}

	/** "xapp://command?key=value&..." gives the command under Key.command and the keys it knows. */
	static UrlParseResult parseXAppInterstitialApi(String url) {
		UrlParseResult result = new UrlParseResult();
		if (url.startsWith(XAPP)) {
			String api = url.substring(XAPP.length());
			int query = api.indexOf('?');
			if (query >= 0) {
				putQuery(api.substring(query + 1), result);
				api = api.substring(0, query);
			}
			result.put(Key.command, Command.create(api));
			result.valid = true;
		}
		return result;
	}

	static UrlParseResult parseHttpsMarketUrl(String url) {
		return parseStorePage(url, MARKET_PAGE);
	}

	static UrlParseResult parseHttpsPlayUrl(String url) {
		return parseStorePage(url, PLAY_PAGE);
	}

	/** A web store page "http(s)://<page>id=..." gives marketUrl "market://details?id=...". */
	private static UrlParseResult parseStorePage(String url, String page) {
		UrlParseResult result = new UrlParseResult();
		for (String scheme : new String[] { "https://", "http://" }) {
			String prefix = scheme + page;
			if (url.startsWith(prefix + "id=")) {
				result.put(Key.marketUrl, "market://details?" + url.substring(prefix.length()));
				result.valid = true;
			}
		}
		return result;
	}

	/** Puts each "key=value" whose key is a Key; others are passed over. */
	private static void putQuery(String query, UrlParseResult result) {
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			try {
				result.put(Key.valueOf(pair.substring(0, equals)),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			} catch (Exception e) {
				// not a key=value pair, or a key that is not known
			}
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** null when the URL is not one that can be opened. */
	private static HttpURLConnection open(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			return connection;
		} catch (IOException e) {
			return null;
		}
	}
}

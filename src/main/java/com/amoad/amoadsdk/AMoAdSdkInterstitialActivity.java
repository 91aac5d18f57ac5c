package com.amoad.amoadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AMoAdSdkInterstitialActivity extends Activity {

	private static final String CACHE_FILE_NAME = "interstitialCache.html";

	/**
	 * Ids passed to showDialog and dismissDialog and handled in onCreateDialog.
	 */
	private static final int LOADING_DIALOG_ID = 1;
	private static final int ERROR_DIALOG_ID = 2;

	/**
	 * Every extra is read with getStringExtra, so callers must pass String values, including for
	 * the boolean-like keys.
	 */
	public static final String INTENT_FORCED_KEY = "com.amoad.amoadsdk.IntentForcedKey";
	public static final String INTENT_CALLBACK_PACKAGE_KEY = "com.amoad.amoadsdk.IntentCallbackPackageKey";
	public static final String INTENT_CALLBACK_CLASS_KEY = "com.amoad.amoadsdk.IntentCallbackClassKey";

	/**
	 * Extras from here down are copied into preIntentParam under short names and reach the live
	 * interstitial URL through Util.getInterstitialURL.
	 */
	public static final String INTENT_FLAME_KEY = "com.amoad.amoadsdk.IntentFlameKey";
	public static final String INTENT_CROSS_DISP_KEY = "com.amoad.amoadsdk.IntentCrossDispKey";
	public static final String INTENT_CROSS_LOADING_BAR_KEY = "com.amoad.amoadsdk.IntentCrossLoadingBarKey";
	public static final String INTENT_CROSS_NEXT_SECONDS_KEY = "com.amoad.amoadsdk.IntentCrossNextSecondsKey";

	public static final String INTENT_PAID_LOADING_BAR_KEY = "com.amoad.amoadsdk.IntentPaidLoadingBarKey";
	public static final String INTENT_PAID_NEXT_SECONDS_KEY = "com.amoad.amoadsdk.IntentPaidNextSecondsKey";
	public static final String INTENT_PAID_CLOSE_BTN_SECONDS_KEY = "com.amoad.amoadsdk.IntentPaidCloseBtnSecondsKey";
	public static final String INTENT_CROSS_MY_AD_RATE_KEY = "com.amoad.amoadsdk.IntentCrossMyAdRateKey";
	public static final String INTENT_PAID_MY_AD_RATE_KEY = "com.amoad.amoadsdk.IntentPaidMyAdRateKey";
	public static final String INTENT_WALL_BTN_KEY = "com.amoad.amoadsdk.IntentWallBtnKey";
	public static final String INTENT_SWIPE_ICON_KEY = "com.amoad.amoadsdk.IntentSwipeIconKey";
	public static final String INTENT_LOADING_ENABLED_KEY = "com.amoad.amoadsdk.IntentLoadingEnabledKey";
	public static final String INTENT_SCREEN_KEY = "com.amoad.amoadsdk.IntentScreenKey";


	/**
	 * Both views are assigned only in afterOnCreate and stay null when the rules suppress the
	 * interstitial. showWebView checks them for that reason.
	 */
	private LinearLayout layoutBody = null;
	private WebView interstitialWebView = null;

	/**
	 * Static, so one fetched rule set is shared by every instance of this activity in the process
	 * until loadParam decides to refetch.
	 */
	private static UrlParseResult interstitialParam = null;

	/**
	 * Spinner toast shown while loading. onCreateDialog and the toast API command set it, and
	 * closeInterstitial, hideLoadingDialog and the toast hide command cancel it.
	 */
	private Toast loadingToast = null;


	/**
	 * Never added to the layout. It only receives navigations from the visible page so that
	 * HiddenWebViewClient can open them outside the app.
	 */
	private WebView hiddenWebView = null;
	private boolean forced = false;

	private String callbackPackageName = null;
	private String callbackClassName = null;

	/**
	 * Filled by loadPreIntentPram and used to build the live URL in loadCacheOrUrl and in the
	 * SaveCache task.
	 */
	private HashMap<String, String> preIntentParam = new HashMap<String, String>();

	/**
	 * Resources requested by the current page. onPageStarted resets it and onLoadResource compares
	 * it with 5.
	 */
	private int loadResourceCount = 0;

	/**
	 * Number of times the interstitial has been shown. It is read from storage in loadParam, then
	 * incremented and stored again in afterOnCreate, and compared with maxCount.
	 */
	static private int count;

	/**
	 * Rules filled by loadParam. For freq, maxCount and minExecCount a value of 0 turns that check
	 * off. fromHHMM and toHHMM are clock times written as HHMM integers, for example 930 for
	 * 09:30.
	 */
	static private boolean enabled;
	static private int freq;
	static private int maxCount;
	static private int fromHHMM;
	static private int toHHMM;
	static private boolean mondayEnabled;
	static private boolean tuesdayEnabled;
	static private boolean wednesdayEnabled;
	static private boolean thursdayEnabled;
	static private boolean fridayEnabled;
	static private boolean saturdayEnabled;
	static private boolean sundayEnabled;
	static private int minExecCount;

	/**
	 * Time of the last rule fetch, used to refetch once the calendar day changes.
	 */
	static private Date lastLoadDate = null;

	/**
	 * Set only from the loading-enabled extra, so it stays false unless a caller passes "true".
	 */
	private boolean enableLoading;

	/**
	 * Constructed with the activity on the main thread, so runnables posted here run on the UI
	 * thread. handleMessage only logs, because the handler is used only for postDelayed.
	 */
	private Handler handlerInterstitialAccess = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("AMoAdSdk", "handlerInterstitialAccess#handleMessage");
		}
	};

	/**
	 * Waits interval milliseconds, then shows the loading dialog and starts the page load on the
	 * UI thread. afterOnCreate passes 0, and the reload command passes the page's interval, which
	 * defaults to 0.
	 */
	void loadInterstitial(int interval) {
		Log.v("AMoAdSdk", "loadInterstitial");
		handlerInterstitialAccess.postDelayed(new Runnable() {
			public void run() {
				Log.d("AMoAdSdk", "loadInterstitial#delay");
				showLoadingDialog();
				loadCacheOrUrl();
			}
		}, interval);
	}

	/**
	 * The toast is cancelled first because a toast is not tied to this window and would stay on
	 * screen after finish.
	 */
	void closeInterstitial() {
		Log.v("AMoAdSdk", "closeInterstitial");
		if (loadingToast != null) {
			loadingToast.cancel();
			loadingToast = null;
		}
		finish();
		// Called right after finish so the exit uses these animations instead of the default
		// transition.
		overridePendingTransition(R.anim.amoadsdk_wall_animation_open_exit
				, R.anim.amoadsdk_wall_animation_zoom_out_with_fade_out);
	}

	/**
	 * Makes the page visible only if it is not already shown. It adds the view to layoutBody only
	 * when a scan of the layout's touchable views does not find it, so a repeated call does not
	 * add it twice.
	 */
	void showWebView() {
		try {
			if ((interstitialWebView != null) && (layoutBody != null) && (interstitialWebView.isShown() == false)) {
				interstitialWebView.setVisibility(View.VISIBLE);

				boolean noContain = true;
				for (View view : layoutBody.getTouchables()) {
					if (view.equals(interstitialWebView)) {
						noContain = false;
						break;
					}
				}
				if (noContain) {
					layoutBody.addView(interstitialWebView);
				}
			} else {
				Log.v("AMoAdSdk #showWebView interstitial", "else.....");
			}
		} catch (Throwable e) {
			Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#showWebView",
					"\u00e8\u00a1\u00a8\u00e7\u00a4\u00ba\u00e3\ufffd\u00a7\u00e4\u00be\u2039\u00e5\u00a4\u2013", e);
		}
	}

	/**
	 * Managed dialogs are built only on the first showDialog for an id, so the spinner toast
	 * created in onCreateDialog appears only on the first show.
	 */
	private void showLoadingDialog() {
		try {
			if (enableLoading)
				showDialog(LOADING_DIALOG_ID);
		} catch (Throwable e) {
			Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#showLoadingDialog",
					"\u00e3\u0192\u00ad\u00e3\u0192\u00bc\u00e3\u0192\u2030\u00e3\ufffd\u00a7\u00e4\u00be\u2039\u00e5\u00a4\u2013", e);
		}
	}

	/**
	 * Cancels the toast even when the dialog is disabled. The enableLoading check mirrors
	 * showLoadingDialog, because dismissing a dialog that was never shown throws, and that is
	 * caught here.
	 */
	private void hideLoadingDialog() {
		try {
			if (loadingToast != null) {
				loadingToast.cancel();
				loadingToast = null;
			}

			if (enableLoading)
				dismissDialog(LOADING_DIALOG_ID);
		} catch (Throwable e) {
			Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#hideLoadingDialog",
					"\u00e3\u0192\u00ad\u00e3\u0192\u00bc\u00e3\u0192\u2030\u00e3\u0192\u20ac\u00e3\u201a\u00a4\u00e3\u201a\u00a2\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e6\u00b6\u02c6\u00e5\u017d\u00bb\u00e3\ufffd\u00a7\u00e4\u00be\u2039\u00e5\u00a4\u2013", e);
		}
	}

	/**
	 * For this id onCreateDialog builds no dialog and calls doCallback instead, so an error leaves
	 * the activity.
	 */
	private void showErrorDialog() {
		try {
			showDialog(ERROR_DIALOG_ID);
		} catch (Throwable e) {
			Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#showErrorDialog",
					"\u00e3\u201a\u00a8\u00e3\u0192\u00a9\u00e3\u0192\u00bc\u00e3\u0192\u20ac\u00e3\u201a\u00a4\u00e3\u201a\u00a2\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e3\u201a\u2019\u00e8\u00a1\u00a8\u00e7\u00a4\u00ba\u00e3\ufffd\u00a7\u00e4\u00be\u2039\u00e5\u00a4\u2013", e);
		}
	}

	/**
	 * dismissDialog throws if no dialog exists for the id, and that exception is only logged.
	 */
	private void hideErrorDialog() {
		try {
			dismissDialog(ERROR_DIALOG_ID);
		} catch (Throwable e) {
			Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#hideErrorDialog",
					"\u00e3\u201a\u00a8\u00e3\u0192\u00a9\u00e3\u0192\u00bc\u00e3\u0192\u20ac\u00e3\u201a\u00a4\u00e3\u201a\u00a2\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e3\u201a\u2019\u00e8\u00a1\u00a8\u00e7\u00a4\u00ba(hide)\u00e3\ufffd\u00a7\u00e4\u00be\u2039\u00e5\u00a4\u2013", e);
		}
	}

	/**
	 * Back leaves through closeInterstitial, so the toast is cancelled and the same exit animation
	 * plays.
	 */
	@Override
	public void onBackPressed() {
		closeInterstitial();
	}


	/**
	 * The content view is deliberately not set here. It is set after the rules arrive, so a
	 * suppressed interstitial never draws its layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AMoAdSdk", "onCreate");

		// Must come before any setContentView, which happens later in afterOnCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Util.startInitialize(this);
		// The launch count goes up before the rules are checked, so the minExecCount check in
		// isSplashAdDisped already includes this launch.
		Util.setExecCount(this, Util.getExecCount(this) + 1);

		// The rule fetch involves network access, so it runs off the main thread. Setup continues
		// in onPostExecute.
		new AsyncTaskProcess()
				.execute(AsyncTaskStatus.LoadParam);

	}

	/**
	 * Runs on the UI thread once enabled and forced have been set. If both gates pass, it builds
	 * the WebViews and starts the load. Otherwise it calls doCallback at once, and that call also
	 * finishes this activity.
	 */
	private void afterOnCreate() {

		if ((enabled == true) && (isSplashAdDisped() == true)) {
			setContentView(R.layout.amoadsdk_interstitial);

			layoutBody = (LinearLayout) findViewById(R.id.linearLayoutInterstitialBody);
			interstitialWebView = (WebView) findViewById(R.id.webViewInterstitial);

			// Alpha 128 of 255 gives roughly 50% black behind the page while it loads.
			interstitialWebView.setBackgroundColor(Color.argb(128, 0, 0, 0));

			interstitialWebView.getSettings().setJavaScriptEnabled(true);

			interstitialWebView.getSettings().setAppCacheEnabled(true);
			// 1024 * 1024 * 4 = 4,194,304 bytes of app cache.
			interstitialWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
			interstitialWebView.getSettings().setAppCachePath("/amoad/adChash");
			interstitialWebView.getSettings().setCacheMode(
					WebSettings.LOAD_DEFAULT);
			interstitialWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			interstitialWebView.clearCache(true);

			// Routes the page's JavaScript console output to logcat.
			interstitialWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onConsoleMessage(String message, int lineNumber,
						String sourceID) {
					Log.d("MyApplication", message + " -- From line "
							+ lineNumber + " of " + sourceID);
				}
			});
			// This client decides which navigations become API commands, which go to hiddenWebView
			// and when the page becomes visible.
			interstitialWebView
					.setWebViewClient(new InterstitialWebViewClient());

			// Off-screen view that handles links clicked inside the interstitial
			hiddenWebView = new WebView(this);
			hiddenWebView.getSettings().setJavaScriptEnabled(true);
			hiddenWebView.setWebViewClient(new HiddenWebViewClient());
			hiddenWebView.setVisibility(View.INVISIBLE);

			// Called after findViewById because it changes layoutBody's layout params.
			resizeWall();

			loadInterstitial(0);

			// The show count is stored after the load has been queued, so the next maxCount check
			// sees this showing.
			count = Util.getShowCount(this) + 1;
			Util.setShowCount(this, count);
		} else {
			// Suppressed case. Logs both gate values and moves straight on to the callback target.
			Log.v("AMoAdSdk","\u00e3\u201a\u00b9\u00e3\u0192\u2014\u00e3\u0192\u00a9\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e8\u00a1\u00a8\u00e7\u00a4\u00ba\u00e5\u02c6\u00a4\u00e6\u2013\u00ad enabled=" + enabled
					+ "isSplashAdDisped()=" + isSplashAdDisped());
			doCallback();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d("AMoAdSdk", "onStart");
	}

	/**
	 * Runs on the AsyncTask's background thread after loadParam and before afterOnCreate, which
	 * reads forced. If the callback names are absent they stay null, and doCallback then falls
	 * back to onBackPressed.
	 */
	private void loadPreIntentPram() {
		Intent preIntent = getIntent();
		if (preIntent == null) {
			Log.d("AMoAdSdk", "intent\u00e3\ufffd\u00aa\u00e3\u201a\u201c\u00e3\ufffd\u00a6\u00e3\ufffd\u00aa\u00e3\ufffd\u2039\u00e3\ufffd\u00a3\u00e3\ufffd\u0178\u00e3\u20ac\u201a");
		} else {
			if (preIntent.hasExtra(INTENT_FORCED_KEY) == true) {
				// Boolean(String) is true only for "true" in any letter case, so a missing or
				// non-String value gives false.
				forced = new Boolean(preIntent.getStringExtra(INTENT_FORCED_KEY));
			} else {
				forced = false;
			}

			if (preIntent.hasExtra(INTENT_CALLBACK_PACKAGE_KEY) == true) {
				callbackPackageName = preIntent.getStringExtra(INTENT_CALLBACK_PACKAGE_KEY);
			}
			if (preIntent.hasExtra(INTENT_CALLBACK_CLASS_KEY) == true) {
				callbackClassName = preIntent.getStringExtra(INTENT_CALLBACK_CLASS_KEY);
			}
			if (preIntent.hasExtra(INTENT_FLAME_KEY) == true) {
				preIntentParam.put("flame",	preIntent.getStringExtra(INTENT_FLAME_KEY));
			}
			if (preIntent.hasExtra(INTENT_CROSS_DISP_KEY) == true) {
				preIntentParam.put("crossDisp",
						preIntent.getStringExtra(INTENT_CROSS_DISP_KEY));
			}
			if (preIntent.hasExtra(INTENT_CROSS_LOADING_BAR_KEY) == true) {
				preIntentParam.put("crossLoadingBar",
						preIntent.getStringExtra(INTENT_CROSS_LOADING_BAR_KEY));
			}
			if (preIntent.hasExtra(INTENT_CROSS_NEXT_SECONDS_KEY) == true) {
				preIntentParam.put("crossNextSeconds",
						preIntent.getStringExtra(INTENT_CROSS_NEXT_SECONDS_KEY));
			}
			if (preIntent.hasExtra(INTENT_PAID_LOADING_BAR_KEY) == true) {
				preIntentParam.put("paidLoadingBar",
						preIntent.getStringExtra(INTENT_PAID_LOADING_BAR_KEY));
			}
			if (preIntent.hasExtra(INTENT_PAID_NEXT_SECONDS_KEY) == true) {
				preIntentParam.put("paidNextSeconds",
						preIntent.getStringExtra(INTENT_PAID_NEXT_SECONDS_KEY));
			}
			if (preIntent.hasExtra(INTENT_PAID_CLOSE_BTN_SECONDS_KEY) == true) {
				preIntentParam.put("paidCloseBtnSeconds", preIntent.getStringExtra(INTENT_PAID_CLOSE_BTN_SECONDS_KEY));
			}
			if (preIntent.hasExtra(INTENT_CROSS_MY_AD_RATE_KEY) == true) {
				preIntentParam.put("crossMyAdRate",
						preIntent.getStringExtra(INTENT_CROSS_MY_AD_RATE_KEY));
			}
			if (preIntent.hasExtra(INTENT_PAID_MY_AD_RATE_KEY) == true) {
				preIntentParam.put("paidMyAdRate",
						preIntent.getStringExtra(INTENT_PAID_MY_AD_RATE_KEY));
			}
			if (preIntent.hasExtra(INTENT_WALL_BTN_KEY) == true) {
				preIntentParam.put("wallBtn",
						preIntent.getStringExtra(INTENT_WALL_BTN_KEY));
			}
			if (preIntent.hasExtra(INTENT_SWIPE_ICON_KEY) == true) {
				preIntentParam.put("swipeIcon",
						preIntent.getStringExtra(INTENT_SWIPE_ICON_KEY));
			}
			if (preIntent
					.hasExtra(INTENT_LOADING_ENABLED_KEY) == true) {
				preIntentParam.put("loadingEnable",
						preIntent.getStringExtra(INTENT_LOADING_ENABLED_KEY));
				try {
					// Only "true" in any letter case turns the loading dialog on. Any other value
					// leaves it off.
					enableLoading = Boolean.parseBoolean(preIntentParam
							.get("loadingEnable"));
				} catch (Exception ex) {
					enableLoading = false;
				}
			}
		}
	}


	/**
	 * Refetches when there are no rules yet, when none have been fetched, when the day has changed
	 * since the last fetch, or when the last rules disabled the interstitial. Example: rules
	 * fetched at 23:50 are reused at 23:55, but at 00:10 isSameDay is false and they are fetched
	 * again.
	 */
	public void loadParam() {

		if ((interstitialParam == null) || lastLoadDate == null
				|| Util.isSameDay(lastLoadDate, new Date()) == false
				|| enabled == false) {
			lastLoadDate = new Date();
			// Reloads the stored show count with each refetch, so maxCount is always compared with
			// the persisted total.
			count = Util.getShowCount(this);

			Log.d("AMoAdSdk", "loadParam.");
			interstitialParam = Util
					.loadInterstitialParam(Util.getAppKey());

			Log.d("AMoAdSdk", "loadInterstitialParam end.interstitialParam="
					+ interstitialParam);

			// An invalid response only clears enabled. The other rule fields keep their previous
			// values, and the disabled state makes the next activity fetch again.
			if (interstitialParam.valid == false) {
				enabled = false;
			} else {

				enabled = interstitialParam.asBoolean(Key.enabled);

				freq = interstitialParam.asInteger(Key.freq);
				maxCount = interstitialParam.asInteger(Key.maxCount);
				fromHHMM = interstitialParam.asInteger(Key.fromHHMM);
				toHHMM = interstitialParam.asInteger(Key.toHHMM);
				mondayEnabled = interstitialParam.asBoolean(Key.mondayEnabled);
				tuesdayEnabled = interstitialParam.asBoolean(Key.tuesdayEnabled);
				wednesdayEnabled = interstitialParam.asBoolean(Key.wednesdayEnabled);
				thursdayEnabled = interstitialParam.asBoolean(Key.thursdayEnabled);
				fridayEnabled = interstitialParam.asBoolean(Key.fridayEnabled);
				saturdayEnabled = interstitialParam
						.asBoolean(Key.saturdayEnabled);
				sundayEnabled = interstitialParam.asBoolean(Key.sundayEnabled);
				minExecCount = interstitialParam.asInteger(Key.minExecCount);
			}
		}
	}


	/**
	 * Sets the body height to the client height minus the header and footer heights. With both
	 * multipliers at 0.0 these are 0, so a client height of 1184 gives a body of 1184.
	 */
	public void resizeWall() {
		DeviceInfo info = new DeviceInfo(this);
		int headerH = (int) (info.raitoY * 0.0);
		int footerH = (int) (info.raitoY * 0.0);

		int screenH = (int) info.clientHeight;
		int bodyH = screenH - headerH - footerH;

		android.view.ViewGroup.LayoutParams lp = layoutBody.getLayoutParams();
		lp.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		lp.height = bodyH;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == ERROR_DIALOG_ID) {
			doCallback();
		} else if (id == LOADING_DIALOG_ID) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

			loadingToast = new Toast(this);
			loadingToast.setView(new ProgressBar(this));
			loadingToast.setDuration(Toast.LENGTH_LONG);

			// The offsets scale with font density. At scaledDensity 2.0 the spinner sits 4 px from
			// the right edge and 30 px from the bottom.
			loadingToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT,
					(int) (2 * outMetrics.scaledDensity),
					(int) (15 * outMetrics.scaledDensity));

			loadingToast.show();

			dialog = new AlertDialog.Builder(this).setView(null).create();
			// Cancelling the empty loading dialog, for example with the back key, closes the whole
			// interstitial.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					closeInterstitial();
				}
			});
		}
		return dialog;
	}

	public void callAPI(Command command,
			SyntaxSugar.M<Key, Object> args) {
		switch (command) {
		case resize:
			resizeWall();

			break;

		case close:
			// doCallback leaves the activity. The SaveCache task then downloads the page again so
			// a later launch can open it from the file.
			doCallback();
			new AsyncTaskProcess()
					.execute(AsyncTaskStatus.SaveCache);

			break;

		case ad:
			// Reports an ad click with the app key, name and appendix parsed from the command URL.
			Util.sendClick(args
					.asString(Key.appKey), args.asString(
					Key.name), args
					.asString(Key.appendix));
			break;

		case reload:
			Log.v("AMoAdSdk", "reload ......");
			// Schedules a fresh loadCacheOrUrl. A missing interval means no delay.
			loadInterstitial(args.asInteger(Key.interval, 0));
			break;

		case toast:
			Log.v("AMoAdSdk", " interstitial call toast:");

			String toastType = args.asString(Key.type);

			// Loading toasts are shown or hidden depending on the show and hide flags, and show
			// wins if both are set. Any other type displays the text argument as a plain long
			// toast.
			if ("loading".equals(toastType)) {

				boolean isShow = args.asBoolean(Key.show, false);
				boolean isHide = args.asBoolean(Key.hide, false);

				if (isShow) {
					DisplayMetrics outMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

					loadingToast = new Toast(this);
					ProgressBar myPb = new ProgressBar(this, null,
							android.R.attr.progressBarStyleInverse);
					loadingToast.setView(myPb);
					loadingToast.setDuration(Toast.LENGTH_LONG);

					loadingToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT,
							(int) (2 * outMetrics.scaledDensity),
							(int) (15 * outMetrics.scaledDensity));

					loadingToast.show();
				} else if (isHide) {
					if (loadingToast != null) {
						loadingToast.cancel();
						loadingToast = null;
					}
				}
			} else {
				String toastText = args.asString(Key.text);
				Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			}

			break;

		case dialog:
			String dialogType = args.asString(Key.type);
			boolean isDiogShow = args.asBoolean(Key.show, false);
			boolean isDiogHide = args.asBoolean(Key.hide, false);

			// Only the "loading" and "error" types are handled. show takes precedence over hide,
			// and other types do nothing.
			if ("loading".equals(dialogType)) {

				if (isDiogShow) {
					Log.v("AMoAdSdk", " interstitial call showLoadingDialog");
					showLoadingDialog();

				} else if (isDiogHide) {
					Log.v("AMoAdSdk", " interstitial call hideLoadingDialog");
					hideLoadingDialog();
				}
			} else if ("error".equals(dialogType)) {
				if (isDiogShow) {
					Log.v("AMoAdSdk", " interstitial call showErrorDialog");
					showErrorDialog();
				} else if (isDiogHide) {
					Log.v("AMoAdSdk", " interstitial call hideErrorDialog");
					hideErrorDialog();
				}
			}
			break;
		case wall:
			// Opens the wall screen on top of this one, without finishing the interstitial.
			Intent intent = new Intent(this, AMoAdSdkWallActivity.class);
			this.startActivity(intent);
			overridePendingTransition(R.anim.amoadsdk_wall_animation_zoom_in_with_fade_in
					, R.anim.amoadsdk_wall_animation_open_exit);

			break;

		default:

		}
	}

	/**
	 * With both callback names set, it launches that activity explicitly in a new task and
	 * finishes this one. With either name missing, it closes through onBackPressed instead.
	 */
	private void doCallback() {
		Log.v("AMoAdSdk", "Callback start! callbackPackageName=" + callbackPackageName + ".callbackClassName=" + callbackClassName);
		if ((callbackPackageName != null) && (callbackClassName != null)) {
			Intent preIntent = new Intent(Intent.ACTION_MAIN);
			preIntent.setClassName(callbackPackageName, callbackClassName);
			preIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(preIntent);
			overridePendingTransition(R.anim.amoadsdk_wall_animation_zoom_in_with_fade_in
					, R.anim.amoadsdk_wall_animation_open_exit);
			finish();

			Log.d("AMoAdSdk", "\u00e6\u00ac\u00a1\u00e7\u201d\u00bb\u00e9\ufffd\u00a2 -- \u00e3\ufffd\u00a4\u00e3\ufffd\u017d\u00e3\ufffd\u00b8");
		} else {
			onBackPressed();
			Log.d("AMoAdSdk", "\u00e6\u00ac\u00a1\u00e7\u201d\u00bb\u00e9\ufffd\u00a2 -- \u00e6\u02c6\u00bb\u00e3\u201a\u2039\u00e3\u0192\u0153\u00e3\u201a\u00bf\u00e3\u0192\u00b3");
		}
	}

	// Checks count, frequency, time window, weekday and launch count limits
	private boolean isSplashAdDisped() {
		// rc starts true, and each failing rule turns it false, so every check must pass. forced
		// skips all of them.
		boolean rc = true;

		if (forced == true) {
			rc = true;
			Log.v("AMoAdSdk","------ isSplashAdDisped:forced -> " + rc);
		} else {
			if ((maxCount != 0) && (count >= maxCount)) {
				rc &= false;
				Log.v("AMoAdSdk","------ checkSplashAdDisped:maxCount -> " + rc);
			}

			// Passes only when the random draw is a multiple of freq. With freq 3, a draw of 9
			// passes and 10 fails.
			if ((freq != 0) && (Util.createRandom(10000) % freq != 0)) {
				rc &= false;
				Log.v("AMoAdSdk","------ checkSplashAdDisped:freq -> " + rc);
			}

			// The current time is read as a number: 09:05 formats as "0905" and parses to 905.
			int nowTime = new Integer(new SimpleDateFormat("HHmm")
					.format(new Date()));

			// Applies only when fromHHMM is from 1 to 2358. With fromHHMM 900, the time 859 is
			// blocked and 905 is allowed.
			if ((fromHHMM > 0) && (fromHHMM < 2359) && (nowTime < fromHHMM)) {
				rc &= false;
				Log.v("AMoAdSdk","------ checkSplashAdDisped:fromHHMM -> " + rc);
			}
			// With toHHMM 1800, the time 1800 is still allowed and 1801 is blocked. The same 1 to
			// 2358 range applies.
			if ((toHHMM > 0) && (toHHMM < 2359) && (toHHMM < nowTime)) {
				rc &= false;
				Log.v("AMoAdSdk","------ checkSplashAdDisped:toHHMM -> " + rc);
			}

			// Uses the device's default time zone. The weekday's flag must be true for the day to
			// pass.
			Calendar calendar = Calendar.getInstance();
			int dow = calendar.get(Calendar.DAY_OF_WEEK);

			switch (dow) {
			case Calendar.MONDAY:
				if (mondayEnabled == false) {
					rc &= false;
					Log.v("AMoAdSdk","------ checkSplashAdDisped:mondayEnabled -> " + rc);
				}
				break;
			case Calendar.TUESDAY:
				if (tuesdayEnabled == false) {
					rc &= false;
					Log.v("AMoAdSdk","------ checkSplashAdDisped:tuesdayEnabled -> " + rc);
				}
				break;
			case Calendar.WEDNESDAY:
				if (wednesdayEnabled == false) {
					rc &= false;
					Log.v("AMoAdSdk","------ checkSplashAdDisped:wednesdayEnabled -> " + rc);
				}
				break;
			case Calendar.THURSDAY:
				if (thursdayEnabled == false) {
					rc &= false;
					Log.v("AMoAdSdk","------ checkSplashAdDisped:thursdayEnabled -> " + rc);
				}
				break;
			case Calendar.FRIDAY:
				if (fridayEnabled == false) {
					rc &= false;
					Log.v("AMoAdSdk","------ checkSplashAdDisped:fridayEnabled -> " + rc);
				}
				break;
			case Calendar.SATURDAY:
				if (saturdayEnabled == false) {
					rc &= false;
					Log.v("AMoAdSdk","------ checkSplashAdDisped:saturdayEnabled -> " + rc);
				}
				break;
			case Calendar.SUNDAY:
				if (sundayEnabled == false) {
					rc &= false;
					Log.v("AMoAdSdk","------ checkSplashAdDisped:sundayEnabled -> " + rc);
				}
				break;
			default:
				rc &= false;
				break;
			}

			// Compares against the persisted launch count that onCreate has already incremented.
			// With minExecCount 3, the first two launches are blocked and the third passes.
			if ((minExecCount != 0) && (Util.getExecCount(this) < minExecCount)) {
				rc &= false;
				Log.v("AMoAdSdk","------ checkSplashAdDisped:minExecCount -> " + rc);
			}
		}

		return rc;
	}

	/**
	 * Downloads the live page into the cache file in 1 KiB chunks while holding Util.obj, so it
	 * cannot overlap deleteCache or loadCacheOrUrl. Any exception marks the copy as faulty, and it
	 * is then deleted. If no connection could be opened, nothing is written and nothing is
	 * deleted.
	 */
	private void saveCache(String url) {
		boolean faultCache = false;
		synchronized (Util.obj) {
			Log.v("AMoAdSdk","\u00e3\u201a\u00ad\u00e3\u0192\u00a3\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e3\ufffd\u00ae\u00e6\u203a\u00b8\u00e3\ufffd\ufffd\u00e5\u2021\u00ba\u00e3\ufffd\u2014\u00e9\u2013\u2039\u00e5\u00a7\u2039");
			FileOutputStream out = null;
			HttpURLConnection res = null;
			byte[] buf = new byte[1024];
			try {

				res = getHttpURLConnection(url);
				if (res != null) {
					// MODE_PRIVATE replaces any existing file of this name.
					out = openFileOutput(CACHE_FILE_NAME, MODE_PRIVATE);
					InputStream in = res.getInputStream();
					int len;

					while ((len = in.read(buf, 0, buf.length)) != -1) {
						out.write(buf, 0, len);
					}
					res.disconnect();
					out.flush();
					out.close();
				}

				Log.v("AMoAdSdk","\u00e3\u201a\u00ad\u00e3\u0192\u00a3\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e3\ufffd\u00b8\u00e6\u203a\u00b8\u00e3\ufffd\ufffd\u00e5\u2021\u00ba\u00e3\ufffd\u2014\u00e5\u00ae\u0152\u00e4\u00ba\u2020");
			} catch (FileNotFoundException ne) {
				Log.e("AMoAdSdk", "\u00e3\u201a\u00ad\u00e3\u0192\u00a3\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e3\ufffd\u00b8\u00e6\u203a\u00b8\u00e3\ufffd\ufffd\u00e5\u2021\u00ba\u00e3\ufffd\u2014\u00e3\ufffd\u00a7\u00e4\u00be\u2039\u00e5\u00a4\u2013", ne);
				faultCache = true;
			} catch (Exception ex) {
				Log.e("AMoAdSdk", "\u00e3\u201a\u00ad\u00e3\u0192\u00a3\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e3\ufffd\u00b8\u00e6\u203a\u00b8\u00e3\ufffd\ufffd\u00e5\u2021\u00ba\u00e3\ufffd\u2014\u00e3\ufffd\u00a7\u00e6\u0192\u00b3\u00e5\u00ae\u0161\u00e5\u00a4\u2013\u00e3\ufffd\u00ae\u00e4\u00be\u2039\u00e5\u00a4\u2013", ex);
				faultCache = true;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException ie) {
					Log.e("AMoAdSdk", "\u00e3\u201a\u00ad\u00e3\u0192\u00a3\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e3\u0192\u2022\u00e3\u201a\u00a1\u00e3\u201a\u00a4\u00e3\u0192\u00ab\u00e3\ufffd\u00ae\u00e7\u2022\u00b0\u00e5\u00b8\u00b8\u00e7\u00b5\u201a\u00e4\u00ba\u2020", ie);
					faultCache = true;
				}
				if (res != null) {
					res.disconnect();
				}
			}
		}
		deleteCache(faultCache);
	}

	/**
	 * Opens a GET request that follows redirects, prefers Japanese then English, and waits up to
	 * 300000 ms (five minutes) to connect. On any failure the connection is released and null is
	 * returned. If the connection was never opened, urlconn is still null and is returned as is.
	 */
	private HttpURLConnection getHttpURLConnection(String url) {
		HttpURLConnection urlconn = null;
		boolean err = false;

		try {
			URL url_ = new URL(url);
			urlconn = (HttpURLConnection) url_.openConnection();

			urlconn.setInstanceFollowRedirects(true);

			urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
			urlconn.setConnectTimeout(300000);
			urlconn.setRequestMethod("GET");
			urlconn.connect();
		} catch (MalformedURLException me) {
			Log.e("AMoAdSdk", "\u00ef\u00bd\u017eURL\u00e3\ufffd\u00ae\u00e4\u00be\u2039\u00e5\u00a4\u2013", me);
			err = true;
		} catch (IOException ie) {
			Log.e("AMoAdSdk", "IO\u00e3\ufffd\u00ae\u00e4\u00be\u2039\u00e5\u00a4\u2013", ie);
			err = true;
		} catch (Exception e) {
			Log.e("AMoAdSdk", "\u00e6\u0192\u00b3\u00e5\u00ae\u0161\u00e5\u00a4\u2013\u00e3\ufffd\u00ae\u00e4\u00be\u2039\u00e5\u00a4\u2013", e);
			err = true;
		}
		if (err && urlconn != null) {
			urlconn.disconnect();
			return null;
		}
		return urlconn;
	}

	/**
	 * Deletes the file only when faultCache is true, and under the same lock as the other cache
	 * methods.
	 */
	private void deleteCache(boolean faultCache) {
		synchronized (Util.obj) {

			if (faultCache == true) {
				if (getFileStreamPath(CACHE_FILE_NAME).exists()) {

					Log.v("AMoAdSdk","\u00e5\u2030\u0160\u00e9\u2122\u00a4 Cache File="
							+ getFileStreamPath(CACHE_FILE_NAME).getAbsolutePath());
					getFileStreamPath(CACHE_FILE_NAME).delete();
				}
			}
		}
	}

	/**
	 * Runs on the UI thread from the handler. loadUrl only starts the load, so the lock covers the
	 * choice of source, not the page download.
	 */
	private void loadCacheOrUrl() {
		synchronized (Util.obj) {
			Log.v("AMoAdSdk","\u00e3\u201a\u00ad\u00e3\u0192\u00a3\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e3\ufffd\u2039URL\u00e3\ufffd\u00ae\u00e8\u00aa\u00ad\u00e3\ufffd\u00bf\u00e5\ufffd\u2013\u00e3\u201a\u0160\u00e9\u2013\u2039\u00e5\u00a7\u2039");
			try {
				// The cached page is used unless forced or first access of the day
				if (getFileStreamPath(CACHE_FILE_NAME).exists()
						&& (forced == false)
						&& (Util.isFirstOnToday(this)==false) ) {
					Log.d("AMoAdSdk","\u00e3\u201a\u00ad\u00e3\u0192\u00a3\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e3\ufffd\u2039\u00e3\u201a\u2030\u00e8\u00aa\u00ad\u00e3\ufffd\u00bf\u00e3\ufffd\u00a0\u00e3\ufffd\u2014\u00e3\u20ac\u201a");
					interstitialWebView.loadUrl("file://"
							+ getFileStreamPath(CACHE_FILE_NAME).getPath());
				} else {
					Log.d("AMoAdSdk","\u00e9\u20ac\u0161\u00e5\u00b8\u00b8\u00e3\ufffd\u00aeURL\u00e3\u201a\u00a2\u00e3\u201a\u00af\u00e3\u201a\u00bb\u00e3\u201a\u00b9\u00e3\u20ac\u201a");
					// Live URL built from the intent-derived parameters.
					interstitialWebView.loadUrl(Util
							.getInterstitialURL(preIntentParam));
				}
			} catch (Exception ex) {
				Log.e("AMoAdSdk#loadCacheOrUrl", "\u00e3\u201a\u00ad\u00e3\u0192\u00a3\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00e8\u00aa\u00ad\u00e3\ufffd\u00bf\u00e8\u00be\u00bc\u00e3\ufffd\u00bf\u00e6\u2122\u201a\u00e3\ufffd\u00ae\u00e4\u00be\u2039\u00e5\u00a4\u2013", ex);
			}
		}
	}

	/**
	 * Every navigation is sent to an external activity, and the method returns true, so the hidden
	 * view never loads pages itself. Store deep links are opened as given. Store web URLs that
	 * Util recognises are opened as their store URL. Anything else is opened with a plain view
	 * intent.
	 */
	public class HiddenWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.d("AMoAdSdk", "shouldOverrideUrlLoading interstitial : url="
					+ url);

			if (url.startsWith("market://details?id=")) {
				Log.v("AMoAdSdk", " => Market");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				UrlParseResult urlParseResult = Util.parseHttpsMarketUrl(url);
				if (urlParseResult.valid) {
					Log.v("AMoAdSdk", " => Market(PC)");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(urlParseResult.asString(Key.marketUrl))));
				} else {
					urlParseResult = Util.parseHttpsPlayUrl(url);
					if (urlParseResult.valid) {
						Log.v("AMoAdSdk", " => Play(PC)");
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(urlParseResult.asString(Key.marketUrl))));
					} else {
						Log.v("AMoAdSdk", " => \u00e5\u00a4\u2013\u00e9\u0192\u00a8\u00e3\u0192\u2013\u00e3\u0192\u00a9\u00e3\u201a\u00a6\u00e3\u201a\u00b6");
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					}
				}
			}
			return true;
		}
	}



	/**
	 * Handles the lifecycle of the visible page: tracks resource loads to reveal the page early,
	 * cleans up on errors, and intercepts navigations.
	 */
	private class InterstitialWebViewClient extends WebViewClient {

		public InterstitialWebViewClient() {
			Log.v("AMoAdSdkInterstitialActivity", "InterstitialWebViewClient\u00e8\u00aa\u00ad\u00e3\ufffd\u00bf\u00e8\u00be\u00bc\u00e3\ufffd\u00bf\u00e7\u201d\u00bb\u00e9\ufffd\u00a2\u00e7\u201d\u00a8\u00e3\u201a\u00a4\u00e3\u0192\u2122\u00e3\u0192\u00b3\u00e3\u0192\u02c6\u00e5\u2021\u00a6\u00e7\ufffd\u2020 -- \u00e3\u201a\u00b3\u00e3\u0192\u00b3\u00e3\u201a\u00b9\u00e3\u0192\u02c6\u00e3\u0192\u00a9\u00e3\u201a\u00af\u00e3\u201a\u00bf");
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			Log.v("AMoAdSdk", "onPageStarted start view=" + view + " url"
					+ url + " favicon=" + icon);
			super.onPageStarted(view, url, icon);
			Log.v("AMoAdSdk", "onPageStarted end");

			// Resetting here makes the 5-resource threshold count separately for each page,
			// including reloads.
			loadResourceCount = 0;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			loadResourceCount++;

			// Show the page once the fifth resource has started loading
			if (loadResourceCount == 5) {
				// The == 5 test fires only once per page. A one-second delay then reveals the page
				// and hides the spinner, even if onPageFinished has not arrived yet. A repeated
				// showWebView call is harmless because of its isShown check.
				handlerInterstitialAccess.postDelayed(new Runnable() {
					public void run() {
						Log.d("AMoAdSdk", "onPageStarted#delay run");
						showWebView();
						Log
								.v("AMoAdSdk",
										"onLoadResource WebView\u00e3\u201a\u2019\u00e8\u00a1\u00a8\u00e7\u00a4\u00ba");
						hideLoadingDialog();
						Log
								.v("AMoAdSdk",
										"onLoadResource \u00e3\u0192\u00ad\u00e3\u0192\u00bc\u00e3\u0192\u2030\u00e4\u00b8\u00ad\u00e3\u0192\u20ac\u00e3\u201a\u00a4\u00e3\u201a\u00a2\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e6\u00b6\u02c6\u00e5\u017d\u00bb");
					}
				}, 1000);
			} else {
				Log.v("AMoAdSdk", "onLoadResource: url=[" + url + "]");
				Log.v("AMoAdSdk", "loadResourceCount=" + loadResourceCount);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v("AMoAdSdk", "onPageFinished");
			super.onPageFinished(view, url);

			// Reveals the page and drops the spinner. If the early reveal already ran, these calls
			// find nothing left to do.
			showWebView();
			Log
					.v("AMoAdSdk",
							"onPageFinished WebView\u00e3\u201a\u2019\u00e8\u00a1\u00a8\u00e7\u00a4\u00ba");
			hideLoadingDialog();
			Log
					.v("AMoAdSdk",
							"onPageFinished \u00e3\u0192\u00ad\u00e3\u0192\u00bc\u00e3\u0192\u2030\u00e4\u00b8\u00ad\u00e3\u0192\u20ac\u00e3\u201a\u00a4\u00e3\u201a\u00a2\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e6\u00b6\u02c6\u00e5\u017d\u00bb");

			// Records through Util that the page was shown.
			Util.saveAccessDate(AMoAdSdkInterstitialActivity.this);
			Log.v("AMoAdSdk", "onPageFinished Util.saveAccessDate end");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("AMoAdSdk",
					"onReceivedError errorCode=[" + errorCode
							+ "] description=[" + description
							+ "] failingUrl=[" + failingUrl + "]");
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.v("AMoAdSdk", "super.onReceivedError after");

			// Removing the file makes the next loadCacheOrUrl fetch the live URL instead of
			// reopening the cached copy.
			deleteCache(true);

			showWebView();
			Log.v("AMoAdSdk", "onReceivedError Wall\u00e3\ufffd\u00aeWebView\u00e3\u201a\u2019\u00e9\u0161\u00a0\u00e3\ufffd\u2122");
			hideLoadingDialog();
			Log.v("AMoAdSdk", "onReceivedError \u00e3\u0192\u00ad\u00e3\u0192\u00bc\u00e3\u0192\u2030\u00e4\u00b8\u00ad\u00e3\u0192\u20ac\u00e3\u201a\u00a4\u00e3\u201a\u00a2\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e6\u00b6\u02c6\u00e5\u017d\u00bb");
			// The error id path ends in doCallback, so a failed load sends the user on instead of
			// leaving a broken page.
			showErrorDialog();
			Log.v("AMoAdSdk", "onReceivedError \u00e3\u201a\u00a8\u00e3\u0192\u00a9\u00e3\u0192\u00bc\u00e3\u0192\u20ac\u00e3\u201a\u00a4\u00e3\u201a\u00a2\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e8\u00a1\u00a8\u00e7\u00a4\u00ba");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.v("AMoAdSdk", "shouldOverrideUrlLoading interstitial : url="+ url);

			if (url.startsWith("xapp://")) {
				UrlParseResult commandURI = Util.parseXAppInterstitialApi(url);
				if (commandURI.valid) {
					Log.v("AMoAdSdk", "*** Interstitial API ***");
					callAPI(
							(Command) commandURI.get(Key.command), commandURI);
					return true;
				}
			}

			boolean rc = false;
			// javascript: URLs return false so the visible WebView runs them itself. Every other
			// URL is handed to hiddenWebView and blocked here.
			if (url.startsWith("javascript:") == false) {

				hiddenWebView.loadUrl(url);
				Log.v("AMoAdSdk", "shouldOverrideUrlLoading interstitial hiddenWebView.loadUrl end....");
				rc = true;
			}
			return rc;
		}
	}

	/**
	 * Tags which background job AsyncTaskProcess runs. The job echoes it back so onPostExecute
	 * knows which job finished, and the label is used in logs.
	 */
	static enum AsyncTaskStatus {
		UnKnown(0, "unKnown"), LoadParam(1, "loadParam"), SaveCache(2, "saveCache");
		AsyncTaskStatus(int value, String label) {
			_value = value;
			_label = label;
		}

		public int getValue() {
			return _value;
		}

		public String getLabel() {
			return _label;
		}

		private int _value;
		private String _label;
	}

	/**
	 * Runs one job per execute call on a background thread and hands its status back to the UI
	 * thread.
	 */
	private class AsyncTaskProcess extends
			AsyncTask<AsyncTaskStatus, Integer, AsyncTaskStatus> {

		private final String LOG_TAG_ASYNC = "AsyncTaskProcess";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected AsyncTaskStatus doInBackground(AsyncTaskStatus... values) {

			// Returns UnKnown when no status is given or the status is not recognised, so
			// onPostExecute does nothing further.
			if ((values != null) && (values.length > 0)) {
				Log.d(LOG_TAG_ASYNC, "\u00e9\ufffd\u017e\u00e5\ufffd\u0152\u00e6\u0153\u0178\u00e5\u2021\u00a6\u00e7\ufffd\u2020\u00e4\u00b8\u00ad[" + values[0].getLabel() + "]");

				if (values[0].equals(AsyncTaskStatus.LoadParam)) {
					// Both steps must finish before afterOnCreate runs, because it reads enabled
					// from loadParam and forced from loadPreIntentPram.
					loadParam();
					loadPreIntentPram();

				} else if (values[0].equals(AsyncTaskStatus.SaveCache)) {
					// The old copy is removed first. If the new download fails, saveCache deletes
					// the file again, so no stale or partial copy remains.
					deleteCache(true);
					saveCache(Util.getInterstitialURL(preIntentParam));
				} else {
					Log.d(LOG_TAG_ASYNC, "\u00e3\u0192\u2018\u00e3\u0192\u00a9\u00e3\u0192\u00a1\u00e3\u0192\u00bc\u00e3\u201a\u00bf\u00e3\ufffd\u00ae\u00e8\u00a8\u00ad\u00e5\u00ae\u0161\u00e5\u20ac\u00a4\u00e3\ufffd\u0152\u00e3\ufffd\u0160\u00e3\ufffd\u2039\u00e3\ufffd\u2014\u00e3\ufffd\u201e\u00e3\u20ac\u201a");
					return AsyncTaskStatus.UnKnown;
				}
			} else {
				Log.d(LOG_TAG_ASYNC, "\u00e3\u0192\u2018\u00e3\u0192\u00a9\u00e3\u0192\u00a1\u00e3\u0192\u00bc\u00e3\u201a\u00bf\u00e3\ufffd\u0152\u00e3\ufffd\u0160\u00e3\ufffd\u2039\u00e3\ufffd\u2014\u00e3\ufffd\u201e\u00e3\u20ac\u201a");
				return AsyncTaskStatus.UnKnown;
			}

			return values[0];
		}

		@Override
		protected void onPostExecute(AsyncTaskStatus result) {
			if (result != null) {
				Log.d(LOG_TAG_ASYNC, "result=[" + result.getLabel() + "]");

				// Only a completed LoadParam continues the UI setup. A finished SaveCache needs no
				// further work.
				if (result.equals(AsyncTaskStatus.LoadParam)) {

					afterOnCreate();

				} else if (result.equals(AsyncTaskStatus.SaveCache)) {

				}
				Log
						.d(
								LOG_TAG_ASYNC, "[" + result.getLabel()
										+ "]\u00e3\ufffd\u00ae\u00e5\u2021\u00a6\u00e7\ufffd\u2020\u00e3\ufffd\u0152\u00e7\u00b5\u201a\u00e3\u201a\ufffd\u00e3\u201a\u0160\u00e3\u20ac\u201a");
			}
		}
	}

}

package com.amoad.amoadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AMoAdSdkInterstitialActivityTest {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, because Calendar counts Sunday as 1; on a Tuesday (3)
	 * this gives "tuesday", the prefix of the tuesdayEnabled key.
	 */
	private static final String[] DAYS = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };
	private AdServer server;
	private AMoAdSdkInterstitialActivity activity;
	private WebView page;

	@Before
	public void setUp() throws Exception {
		// Without this, the activity's background loading could still be pending when the
		// assertions after start() run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The constructor binds the host and port of amoadsdk_wall_server_url, so tearDown must
		// stop each server before the next test binds that port again.
		server = new AdServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void forcedInterstitialShowsTheServersPageAndCachesItOnClose() throws Exception {
		start(true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String url = shadowOf(page).getLastLoadedUrl();
		// The loading flag that start() puts in the intent comes back as loadingEnable=true in the
		// page's query.
		assertEquals(base() + "interstitial.html?appKey=photo-ch1-app-key&loadingEnable=true", url);
		loaded();
		assertTrue(page.isShown());
		// The loading dialog that was showing during the load is closed once the page reports that
		// it has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		command("xapp://close");
		assertTrue(activity.isFinishing());
		// Closing writes the shown page to interstitialCache.html in the app's files directory,
		// and it must match the served stub exactly.
		String cached = new String(Files.readAllBytes(activity.getFileStreamPath("interstitialCache.html").toPath()), StandardCharsets.UTF_8);
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/adserver/interstitial.html")), StandardCharsets.UTF_8), cached);
	}

	@Test
	public void closesWithoutAPageWhenTheServerIsDown() throws Exception {
		// The server is stopped before the start, so the settings request fails and the activity
		// finishes without ever adding the WebView.
		server.stop();
		start(true);
		assertTrue(activity.isFinishing());
		assertNull(activity.findViewById(R.id.webViewInterstitial));
	}

	@Test
	public void displayRulesApplyWhenNotForced() throws Exception {
		// Each case edits one key by plain text replacement, so the stub must contain maxCount=0,
		// minExecCount=0, enabled=true and every <day>Enabled=true exactly. Otherwise the
		// replacement changes nothing and the case checks the unedited settings.
		String all = new String(Files.readAllBytes(Paths.get("stubs/adserver/param.txt")), StandardCharsets.UTF_8).trim();
		assertTrue(shows(all, 0));
		// With maxCount=2, a show count of 1 still allows a showing, but a count of 2 blocks it.
		assertTrue(shows(all.replace("maxCount=0", "maxCount=2"), 1));
		assertFalse(shows(all.replace("maxCount=0", "maxCount=2"), 2));
		assertFalse(shows(all.replace("minExecCount=0", "minExecCount=5"), 0));
		String today = DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		assertFalse(shows(all.replace(today + "Enabled=true", today + "Enabled=false"), 0));
		// replace is case-sensitive, so only the lowercase enabled key changes and the day keys
		// such as mondayEnabled stay as they are.
		assertFalse(shows(all.replace("enabled=true", "enabled=false"), 0));
	}

	@Test
	public void xappCommandsAct() throws Exception {
		start(true);
		loaded();
		// Command values are URL-decoded, so %20 arrives as a space.
		command("xapp://toast?text=Hello%20there");
		assertEquals("Hello there", ShadowToast.getTextOfLatestToast());
		command("xapp://dialog?type=loading&show=true");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		command("xapp://dialog?type=loading&hide=true");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String url = shadowOf(page).getLastLoadedUrl();
		// The page is blanked first, so the URL matches afterwards only if the reload really
		// loaded it again.
		page.loadUrl("about:blank");
		command("xapp://reload?interval=0");
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		command("xapp://wall");
		assertEquals(AMoAdSdkWallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		command("xapp://ad?appKey=key&name=pick&appendix=x");
		String click = "/amoad/click.txt?appKey=key&name=pick&appendix=x";
		// sendClick reports on a thread of its own, so the test polls the recorded requests up to
		// 100 times, 50 ms apart (about 5 s), before it gives up.
		for (int wait = 0; wait < 100 && !server.requests.contains(click); wait++) {
			Thread.sleep(50);
		}
		assertTrue(server.requests.contains(click));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void linksOpenTheStoreOrTheBrowser() throws Exception {
		start(true);
		assertOpens("market://details?id=com.example.a", "market://details?id=com.example.a");
		assertOpens("https://play.google.com/store/apps/details?id=com.example.b", "market://details?id=com.example.b");
		assertOpens("http://market.android.com/details?id=com.example.c", "market://details?id=com.example.c");
		// The link's path is store/search rather than the apps details page, so it opens unchanged
		// even though "details?id=" appears in its query.
		assertOpens("https://play.google.com/store/search?q=details?id=x", "https://play.google.com/store/search?q=details?id=x");
		assertOpens("https://example.com/ad", "https://example.com/ad");
	}

	@Test
	public void theCachedPageIsUsedWhenNotForcedAndNotFirstToday() throws Exception {
		// This first start of the day is not forced, yet it still loads from the server, because
		// no page is cached yet.
		start(false);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(base()));
		loaded();
		command("xapp://close");
		start(false);
		assertEquals("file://" + activity.getFileStreamPath("interstitialCache.html").getPath(), shadowOf(page).getLastLoadedUrl());
		start(true);
		// A forced start skips the cache even though one exists.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(base()));
	}

	/**
	 * Serves the given settings and sets the stored show count, then starts without forcing. It
	 * returns true only if the activity stayed open with a WebView; for example, maxCount=2 with
	 * shown=2 gives false.
	 */
	private boolean shows(String settings, int shown) throws Exception {
		server.settings = settings;
		Util.setShowCount(RuntimeEnvironment.getApplication(), shown);
		start(false);
		return !activity.isFinishing() && page != null;
	}

	/** Starts the interstitial as the home screen does, with the settings loaded again. */
	private void start(boolean forced) throws Exception {
		// interstitialParam is static and outlives each activity. Clearing it makes each start
		// fetch the settings again, so changes to server.settings take effect.
		Field param = AMoAdSdkInterstitialActivity.class.getDeclaredField("interstitialParam");
		param.setAccessible(true);
		param.set(null, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMoAdSdkInterstitialActivity.class)
				.putExtra(AMoAdSdkInterstitialActivity.INTENT_LOADING_ENABLED_KEY, "true");
		if (forced) {
			intent.putExtra(AMoAdSdkInterstitialActivity.INTENT_FORCED_KEY, "TRUE");
		}
		activity = Robolectric.buildActivity(AMoAdSdkInterstitialActivity.class, intent).setup().get();
		// Runs the work that the activity posted during setup, such as dialog and page updates.
		shadowOf(Looper.getMainLooper()).idle();
		page = (WebView) activity.findViewById(R.id.webViewInterstitial);
	}

	/** Plays the end of the page's load through the page's WebViewClient, as the WebView does. */
	private void loaded() {
		// The URL that was last loaded is passed to both callbacks, so the client sees the same
		// page that it asked for.
		String url = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
	}

	private void command(String url) {
		// The client must claim the URL by returning true; the looper is then run so that the
		// command's posted UI work is done before the caller asserts.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOpens(String link, String opened) {
		// A new HiddenWebViewClient is built from the activity instance, because it is an inner
		// class, rather than taken from the page.
		assertTrue(activity.new HiddenWebViewClient().shouldOverrideUrlLoading(page, link));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(opened, intent.getDataString());
	}

	private static String base() {
		// This is the same string that AdServer binds to, so expected URLs and the served host
		// agree.
		return RuntimeEnvironment.getApplication().getString(R.string.amoadsdk_wall_server_url);
	}
}

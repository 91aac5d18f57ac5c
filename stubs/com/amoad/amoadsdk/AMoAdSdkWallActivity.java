/*
 * Stand-in for the AMoAd ad SDK's ad wall: a plain screen that shows the stand-in ad server's
 * wall page.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AMoAdSdkWallActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amoadsdk_main);
		WebView wall = (WebView) findViewById(R.id.webViewWall);
		wall.loadUrl(getString(R.string.amoadsdk_wall_server_url) + "wall.html?appKey="
				+ getString(R.string.unit_id));
	}
}

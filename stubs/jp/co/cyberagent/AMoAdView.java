/*
 * Stand-in for the CyberAgent AMoAd banner SDK's AMoAdView: a plain view that the layouts inflate.
 * It shows no ad; each request tells the callback that the ad was empty.
 */
package jp.co.cyberagent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AMoAdView extends View {

	private AdCallback callback;

	public AMoAdView(Context context) {
		super(context);
	}

	public AMoAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** With no ad to show, the view takes no room but what its layout sets. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	public void setSid(String sid) {
	}

	public void setCallback(AdCallback callback) {
		this.callback = callback;
	}

	public void setRotationAnimation(int animation) {
	}

	public void setClickAanimation(boolean animation) {
	}

	public void setContentSizeIdentifier(int identifier) {
	}

	public void requestFreshAd() {
		if (callback != null) {
			callback.didReceiveEmptyAd();
		}
	}
}

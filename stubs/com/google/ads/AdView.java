// Stand-in for the ad SDK's AdView: a plain grey banner of the ad's size. It loads no ad and asks
// no network.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(0xff888888);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(adSize.width, adSize.height);
	}

	public void loadAd(AdRequest request) {
	}
}

/*
 * Ties the privacy policy screen's progress bar to page loading. The bar is made visible when a
 * page starts loading and invisible once it finishes, both through the activity's
 * setViewVisibility.
 */
package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PrivacyPolicyWebClient extends WebViewClient
{
	final ActivityPrivacyPolicy activity;

	PrivacyPolicyWebClient(ActivityPrivacyPolicy activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		activity.setViewVisibility(activity.progressBar, View.INVISIBLE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		activity.setViewVisibility(activity.progressBar, View.VISIBLE);
	}
}

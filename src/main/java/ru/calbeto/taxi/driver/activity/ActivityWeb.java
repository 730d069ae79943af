/*
 * Shows a web page in a WebView. onAfterCreate finds the progress bar and the WebView, gives the
 * WebView a WebPageClient and wires the close button to a WebRefreshClickListener. Each onResume
 * reads the url extra from the launching intent and loads it, and finishes the activity when there
 * is no intent.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public class ActivityWeb extends ActivityBase {

	WebView webView;
	View progressBar;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_web;
	}

	@Override
	protected String getMainTitleText() {
		return getString(R.string.cabinet_title_web);
	}

	@Override
	protected String getCommonTitleText() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		super.onAfterCreate();
		progressBar = this.findViewById(R.id.progressBar);
		webView = (WebView) this.findViewById(R.id.webView);
		// The layout may have no WebView. In that case no client is set and onResume skips
		// loading.
		if (webView != null) {
			webView.setWebViewClient(new WebPageClient(this));
		}

		View shadingButton = this.findViewById(R.id.close);
		shadingButton.setOnClickListener(new WebRefreshClickListener(this));
	}

	/**
	 * Finishes the activity. An exception thrown by finish goes to ErrorReporter.showError instead
	 * of propagating to the caller.
	 */
	final void dismissBlockingMessage() {
		try {
			finish();
		} catch (Exception e) {
			ErrorReporter.showError(this, e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();

		if (intent == null) {
			finish();
			return;
		}
		// Loading in onResume means the page is loaded again each time the activity comes back to
		// the foreground, not only when it is created.
		if (webView != null && intent.hasExtra("url")) {
			String url = intent.getStringExtra("url");
			webView.loadUrl(url);
		}
	}
}

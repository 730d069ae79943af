/*
 * WebViewClient that shows a progress view while a page loads and hides it when loading finishes,
 * through the WebFragment's setViewVisibility.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ProgressWebViewClient extends WebViewClient {
    final View progress;
    final WebFragment fragment;

    ProgressWebViewClient(WebFragment webFragment, View progress) {
        fragment = webFragment;
        this.progress = progress;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        // INVISIBLE keeps the progress view's space in the layout.
        fragment.setViewVisibility(progress, View.INVISIBLE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // This is shown after the superclass handler, and each new page start shows it again.
        fragment.setViewVisibility(progress, View.VISIBLE);
    }
}

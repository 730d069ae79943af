/*
 * Form screen that loads a WebItem's url in a WebView, shows progress while pages load, and wires
 * its cancel and ready buttons to the item's callbacks. setItem must be called before the view is
 * created.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public final class WebFragment extends BaseFormFragment {

    WebItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View baseView = inflater.inflate(R.layout.frame__self_register__web, container, false);
        bindItem(baseView, item);
        final View progress = baseView.findViewById(R.id.progress);
        final WebView webView = (WebView) baseView.findViewById(R.id.webView);
        // JavaScript is enabled and may open windows automatically.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The client is installed before loadUrl, so the first page load already toggles the
        // progress view.
        webView.setWebViewClient(new ProgressWebViewClient(this, progress));
        webView.loadUrl(item.url);
        baseView.findViewById(R.id.btnCancel).setOnClickListener(new CancelWebClickListener(this));
        baseView.findViewById(R.id.btnReady).setOnClickListener(new ReadyWebClickListener(this));
        return baseView;
    }

    public void setItem(WebItem item) {
        this.item = item;
    }
}

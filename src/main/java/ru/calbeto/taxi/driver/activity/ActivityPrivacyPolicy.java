/*
 * Shows the privacy policy page named by the privacy_policy_url string in the layout's WebView,
 * with page events handled by PrivacyPolicyWebClient. The cancel button is wired to
 * PrivacyPolicyCloseListener. progressBar is looked up and kept in a field but is not changed in
 * this class.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/**
 * Экран политики конфиденциальности.
 */
public class ActivityPrivacyPolicy extends ActivityBase {
    ProgressBar progressBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.privacy_policy;
    }

    @Override
    protected String getMainTitleText() {
        return getString(R.string.privacy_policy_title);
    }

    @Override
    protected String getCommonTitleText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.id_btn_cancel).setOnClickListener(new PrivacyPolicyCloseListener(this));

        WebView policyView = (WebView) findViewById(R.id.webView);

        // If the layout has no WebView, the page is not loaded and only the cancel button works.
        if (policyView != null) {
            policyView.setWebViewClient(new PrivacyPolicyWebClient(this));
            policyView.loadUrl(getString(R.string.privacy_policy_url));
        }
    }
}

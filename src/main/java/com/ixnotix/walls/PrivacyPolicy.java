/*
 * Displays the privacy policy page in a WebView with JavaScript, zoom controls and wide-viewport
 * fit enabled. The progress indicator shows from the start of each load until onPageFinished.
 */
package com.ixnotix.walls;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flowers.free.hd.wallpaper.R;

public class PrivacyPolicy extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        toggleProgress(true);
        WebView browser = (WebView) findViewById(R.id.webView);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setLoadWithOverviewMode(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                toggleProgress(false);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                toggleProgress(true);
                view.loadUrl(url);
                return true;
            }
        });
        browser.loadUrl("http://policy.example/extras/privacy-policy.html");
    }
}

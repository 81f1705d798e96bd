package com.galnevel.in.sewellsplay.activity;

import android.webkit.WebView;

/**
 * Shows a web-link content item (extra "URL") under its name (extra "ContentName").
 */
public class ActivityURL extends ActivityWeb {

    @Override
    protected void loadPage(WebView webView) {
        // This overrides loadPage, so the "Android" score interface is never added for links.
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}

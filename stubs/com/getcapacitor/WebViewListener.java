// Stand-in for Capacitor's WebViewListener: the page events that MainActivity overrides.
package com.getcapacitor;

import android.webkit.WebView;

public abstract class WebViewListener {

    public void onPageStarted(WebView webView) {}

    public void onPageLoaded(WebView webView) {}
}

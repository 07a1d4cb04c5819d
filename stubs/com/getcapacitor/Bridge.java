// Stand-in for Capacitor's Bridge: loads the bundled page and hands page events to its listeners.
package com.getcapacitor;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class Bridge {

    private final List<WebViewListener> listeners = new ArrayList<>();

    Bridge(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                for (WebViewListener listener : listeners) listener.onPageStarted(view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                for (WebViewListener listener : listeners) listener.onPageLoaded(view);
            }
        });
        // This stub loads a file URL, whereas Capacitor's Bridge serves bundled assets from a
        // localhost server.
        webView.loadUrl("file:///android_asset/public/index.html");
    }

    public void addWebViewListener(WebViewListener listener) {
        listeners.add(listener);
    }
}

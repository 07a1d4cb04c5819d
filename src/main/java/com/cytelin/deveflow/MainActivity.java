/*
 * Adds a native-app stylesheet and script, read from the app's assets, to each page loaded in the
 * Capacitor bridge's WebView, and tags the document root with a class as soon as each page starts.
 * The listener is registered once, by whichever of onCreate or onStart first finds the bridge
 * available. The asset text is read on the first page load and kept in fields for later loads. If
 * reading fails, only the class is added.
 */
package com.cytelin.deveflow;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class MainActivity extends BridgeActivity {

    /** Contents of assets/native-shell, read on the first page load and then cached. */
    private String nativeCss = null;
    private String nativeJs = null;
    private boolean listenerRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNativeShellListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerNativeShellListener();
    }

    private void registerNativeShellListener() {
        // A null bridge leaves the flag false, so the call from onStart can try again; the flag
        // keeps the listener from being added twice.
        if (listenerRegistered || getBridge() == null) return;
        listenerRegistered = true;

        getBridge().addWebViewListener(new WebViewListener() {
            @Override
            public void onPageStarted(WebView webView) {
                // Set the class as early as possible so the page can adapt before it is fully loaded.
                webView.evaluateJavascript("document.documentElement.classList.add('is-native-app');", null);
            }

            @Override
            public void onPageLoaded(WebView webView) {
                injectNativeShell(webView);
            }
        });
    }

    private void injectNativeShell(WebView webView) {
        try {
            // The CSS is cached before the JS is read, so if only the JS read throws, just the JS
            // is retried on the next load.
            if (nativeCss == null) nativeCss = readAsset("native-shell/native-app.css");
            if (nativeJs == null) nativeJs = readAsset("native-shell/native-app.js");

            // CSS goes as base64 so we don't worry about escaping quotes.
            String cssB64 = Base64.encodeToString(
                nativeCss.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP
            );
            // The fixed id means a page gets the style only once. decodeURIComponent(escape(...))
            // turns atob's byte string back into UTF-8 text.
            String cssScript = "(function(){var id='df-native-css';if(document.getElementById(id))return;"
                + "var s=document.createElement('style');s.id=id;"
                + "s.textContent=decodeURIComponent(escape(atob('" + cssB64 + "')));document.head.appendChild(s);})();";

            webView.evaluateJavascript(cssScript, null);
            // The script has no such guard and runs again on every page load.
            webView.evaluateJavascript(nativeJs, null);
        } catch (IOException e) {
            // If assets fail to read, still mark the app as "native".
            webView.evaluateJavascript("document.documentElement.classList.add('is-native-app');", null);
        }
    }

    private String readAsset(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (InputStream in = getAssets().open(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets a '\n' back; CRLF input comes out
                // as LF, and the result always ends in a newline.
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }
}

/*
 * Tests MainActivity under Robolectric by launching it and replaying page events on its WebView.
 * The launch helper builds the activity and takes the WebView that BridgeActivity set as the
 * content view. The loadPage helper takes the WebViewClient the bridge installed and feeds it
 * start and finish events for a recording view, so injected scripts are captured instead of run.
 * The tests expect the bundled page URL, then a marker, the native-shell CSS and the native-shell
 * JS compared with the files on disk, and only markers when the app's assets are replaced.
 */
package com.cytelin.deveflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PAGE = "file:///android_asset/public/index.html";
    private static final String MARK = "document.documentElement.classList.add('is-native-app');";

    /**
     * Stores each script instead of running it and never calls the callback.
     */
    static class RecordingWebView extends WebView {
        final List<String> scripts = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    /**
     * The system AssetManager lacks the app's bundled files, so the native-shell assets cannot be
     * read from it.
     */
    static class NoAssetsActivity extends MainActivity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    private static WebView launch(Class<? extends MainActivity> type) {
        MainActivity activity = Robolectric.buildActivity(type).setup().get();
        // Relies on the WebView being the first child of the content frame, as setContentView
        // places it.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> loadPage(Class<? extends MainActivity> type) {
        WebView shown = launch(type);
        WebViewClient client = shadowOf(shown).getWebViewClient();
        // A fresh recording view is handed to the client so every evaluateJavascript call lands in
        // its list.
        RecordingWebView webView = new RecordingWebView(shown.getContext());
        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        return webView.scripts;
    }

    @Test
    public void launchShowsBundledPage() {
        String url = shadowOf(launch(MainActivity.class)).getLastLoadedUrl();
        System.out.println("MainActivity shows " + url);
        assertEquals(PAGE, url);
    }

    @Test
    public void pageLoadInjectsNativeShell() throws Exception {
        List<String> scripts = loadPage(MainActivity.class);
        assertEquals(3, scripts.size());
        assertEquals(MARK, scripts.get(0));
        String css = scripts.get(1);
        assertTrue(css.startsWith("(function(){var id='df-native-css';"));
        // Keeps only the Base64 text between "atob('" and the next quote.
        css = css.split("atob\\('")[1].split("'")[0];
        // Relative paths resolve against the working directory, so this test must run from the
        // module root.
        assertEquals(Files.readString(Path.of("src/main/assets/native-shell/native-app.css")),
                new String(Base64.getDecoder().decode(css)));
        assertEquals(Files.readString(Path.of("src/main/assets/native-shell/native-app.js")), scripts.get(2));
    }

    @Test
    public void pageLoadWithoutAssetsStillMarksNative() {
        // Both replayed events yield only the marker, so neither CSS nor JS is injected without
        // readable assets.
        assertEquals(List.of(MARK, MARK), loadPage(NoAssetsActivity.class));
    }
}

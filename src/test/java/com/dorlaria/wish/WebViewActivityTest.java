/*
 * Checks that the game screen loads DefConfig.LocalgameUrl with JavaScript on and that its
 * WebViewClient serves unpacked files from the folder in the preloadPath extra. A file written
 * under a temporary folder comes back byte for byte even with a query string on the URL, while a
 * missing file, or any file once DefConfig.USELocalResourcePlay is false, gives null so the
 * WebView falls back to the network.
 */
package com.dorlaria.wish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gameScreenLoadsGameUrlAndServesUnpackedFiles() throws Exception {
        File index = new File(folder.getRoot(), "http/egret/game/index.html");
        index.getParentFile().mkdirs();
        byte[] page = "<html>game</html>".getBytes(StandardCharsets.UTF_8);
        Files.write(index.toPath(), page);
        // The client reads this static flag on every request, so it can be switched off later in
        // the same test.
        DefConfig.USELocalResourcePlay = true;
        // The trailing slash is needed because the activity joins preloadPath and the folder by
        // plain concatenation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("preloadPath", folder.getRoot() + "/");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(DefConfig.LocalgameUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertArrayEquals(page, client.shouldInterceptRequest(webView, DefConfig.LocalgameUrl + "?v=2").getData().readAllBytes());
        assertNull(client.shouldInterceptRequest(webView, "http://egret/game/missing.js"));
        DefConfig.USELocalResourcePlay = false;
        assertNull(client.shouldInterceptRequest(webView, DefConfig.LocalgameUrl));
    }
}

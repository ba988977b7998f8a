/*
 * Shows the unpacked H5 game in a full-screen WebView with JavaScript and DOM storage on, loading
 * DefConfig.LocalgameUrl. While DefConfig.USELocalResourcePlay is true, every request is answered
 * from the file at preloadPath plus DefConfig.getFileDirByUrl(url) plus the URL's last path
 * segment; a missing file, or the flag being false, returns null so the WebView fetches it from
 * the network.
 */
package com.dorlaria.wish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/*
 * 游戏页：从解压后的本地文件加载H5游戏
 */
public class WebViewActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joined by plain string concatenation below, so it must end with a slash.
        final String preloadPath = getIntent().getStringExtra("preloadPath");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            //本地有的文件直接返回，没有的交给网络
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!DefConfig.USELocalResourcePlay) {
                    return null;
                }
                // Uri drops the query, so index.html?v=2 still names index.html.
                String name = Uri.parse(url).getLastPathSegment();
                File file = new File(preloadPath + DefConfig.getFileDirByUrl(url) + name);
                try {
                    // The type comes from the URL's extension and is null when the extension is
                    // unknown.
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    return new WebResourceResponse(type, null, new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(DefConfig.LocalgameUrl);
    }
}

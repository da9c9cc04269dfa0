/*
 * Opens a window showing the page at the URL passed in the intent, under the passed title, with
 * JavaScript enabled.
 */
package com.ixronix.robi.rbregister;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class WebViewActivity extends Activity
{
    @Override
    protected  void onCreate(Bundle savedInstanceState)
    {
        WebView webView;
        String title, url;

        super.onCreate(savedInstanceState);
        // The starting intent must carry extras holding request_title and request_url.
        title = getIntent().getExtras().getString(MainActivity.EXTRA_REQUEST_TITLE);
        url = getIntent().getExtras().getString(MainActivity.EXTRA_REQUEST_URL);
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(title);
        setResult(Activity.RESULT_CANCELED);

        setContentView(R.layout.activity_web_view);

        // WebViewの設定
        webView = findViewById(R.id.webview_id);
        webView.getSettings().setJavaScriptEnabled(true);       // JavaScript有効化
        webView.loadUrl(url);                                   // 表示したいページをセット(URL)
    }
}

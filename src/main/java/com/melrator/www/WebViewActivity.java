/*
 * Activity that only inflates the webview_activity layout when created; the WebView field is never
 * looked up or used.
 */
package com.melrator.www;

import android.os.Bundle;
import android.webkit.WebView;

import com.melrator.www.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    private WebView wv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

    }
}

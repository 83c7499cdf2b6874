/*
 * StartWebViewActivity builds the target URL and starts this activity with it as an extra; for the
 * feedback type it uses the FeedbackUtil address with the app and product ids set by init.
 * onCreate builds a WebView with JavaScript and DOM storage on and loads that URL, and onDestroy
 * releases it. init must run before a feedback launch, or both ids are sent as 0.
 */
package com.telvevio.base.util.webview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.webview.util.FeedbackUtil;

/**
 * A full-screen WebView page; type 1 opens the feedback page with the app and product ids.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    private static final String EXTRA_URL = "url";
    private static final int TYPE_FEEDBACK = 1;
    private static int sAppId;
    private static int sProductId;
    private WebView mWebView;

    public static void init(Context context, int appId, int productId) {
        sAppId = appId;
        sProductId = productId;
    }

    public static void StartWebViewActivity(Context context, String url, int type) {
        // appendQueryParameter encodes the values and adds ? or & as needed, so ids 5 and 7 append
        // app_id=5&product_id=7; when no feedback address is set, the caller's url is used
        // unchanged.
        if (type == TYPE_FEEDBACK && !TextUtils.isEmpty(FeedbackUtil.getFeedbackUrl())) {
            url = Uri.parse(FeedbackUtil.getFeedbackUrl()).buildUpon()
                    .appendQueryParameter("app_id", String.valueOf(sAppId))
                    .appendQueryParameter("product_id", String.valueOf(sProductId)).toString();
        }
        // An empty url from the caller, for any type without a feedback address, ends here with
        // only a log line.
        if (TextUtils.isEmpty(url)) {
            CMLog.d(TAG, "no url to open, type " + type);
            return;
        }
        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(EXTRA_URL, url);
            // Starting an activity from a non-Activity context needs NEW_TASK, or startActivity
            // throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is built in code and is the whole content view, so no layout file is
        // involved.
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside this page instead of leaving for a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        CMLog.d(TAG, "load " + url);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // destroy releases the WebView's native resources; it runs before super.onDestroy while
        // the view still exists.
        mWebView.destroy();
        super.onDestroy();
    }
}

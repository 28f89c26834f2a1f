/*
 * Keeps the help screen in step with its WebView: each finished page sets the activity title and
 * enables the back button only when the WebView has history.
 */
package com.seltania.photosequence;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HelpWebViewClient extends WebViewClient {
    private HelpActivity activity;
    
    HelpWebViewClient(HelpActivity helpactivity) {
        activity = helpactivity;
    }

    @Override
    public final void onPageFinished(WebView webview, String s) {
        activity.setTitle(webview.getTitle());
        activity.backButton.setEnabled(webview.canGoBack());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        // URLs starting with "file" load inside the WebView; any other URL goes to an ACTION_VIEW
        // intent, and returning true stops the WebView loading it.
        if (s.startsWith("file"))
            return false;
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s)));
        return true;
    }
}

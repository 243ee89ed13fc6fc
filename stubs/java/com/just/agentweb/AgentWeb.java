package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb (not served by any registry here): puts a JavaScript-enabled WebView with
 * the given clients into the parent and loads the page. There is no progress indicator.
 */
public class AgentWeb {
    private final WebView mWebView;

    private AgentWeb(AgentBuilder builder) {
        mWebView = new WebView(builder.mActivity);
        // Only JavaScript is switched on here. AgentWeb's default settings also turn on more, DOM
        // storage among them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (builder.mWebViewClient != null) mWebView.setWebViewClient(builder.mWebViewClient);
        if (builder.mWebChromeClient != null) mWebView.setWebChromeClient(builder.mWebChromeClient);
        builder.mParent.addView(mWebView, builder.mLayoutParams);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        mWebView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return () -> mWebView;
    }

    public void clearWebCache() {
        mWebView.clearCache(true);
    }

    public WebLifeCycle getWebLifeCycle() {
        return () -> {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) parent.removeView(mWebView);
            mWebView.destroy();
        };
    }

    public static class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private WebViewClient mWebViewClient;
        private WebChromeClient mWebChromeClient;

        private AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        /** Accepted for the callers; this stand-in shows no progress indicator. */
        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            mWebChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}

package com.just.agentweb;

import android.webkit.WebView;

/**
 * Stand-in for AgentWeb (not served by any registry here): gives the WebView AgentWeb made.
 */
public interface WebCreator {

    WebView getWebView();
}

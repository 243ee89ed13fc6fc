package com.just.agentweb;

/**
 * Stand-in for AgentWeb (not served by any registry here): the page callbacks, as the platform's.
 */
public class WebViewClient extends android.webkit.WebViewClient {
}

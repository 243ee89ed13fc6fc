package com.just.agentweb;

/**
 * Stand-in for AgentWeb (not served by any registry here): the browser UI callbacks, as the
 * platform's.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}

package com.just.agentweb;

/**
 * Stand-in for AgentWeb (not served by any registry here): ends the WebView with its activity.
 */
public interface WebLifeCycle {

    void onDestroy();
}

package cn.selbelor.hongtaiyang.utils;

import android.webkit.WebView;

public class WebUtils {

    /**
     * Shows a server rich-text fragment scaled to the screen width, images included. A null
     * fragment gives an empty page.
     */
    public static void loadData(WebView webView, String html) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}

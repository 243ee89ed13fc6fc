package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.RestResponse;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for NoHttp (not served by any registry here): real HTTP over HttpURLConnection. POST
 * sends the parameters as a UTF-8 form body (labelled so unless the request sets its own
 * Content-Type header), GET appends them to the query. An HTTP error status
 * is still a response (its body is the result); only a request that gets no answer fails.
 */
public final class NoHttp {
    private static final int TIMEOUT = 10000;
    private static Context sContext;

    private NoHttp() {
    }

    /**
     * Keeps the application context as the library does; requests here need nothing from it.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, filename, isRange, isDeleteOld);
    }

    /**
     * Sends the request on the calling thread.
     */
    public static <T> Response<T> startRequestSync(Request<T> request) {
        int code = -1;
        try {
            String params = request.encodeParams();
            String url = request.url();
            boolean get = request.getRequestMethod() == RequestMethod.GET;
            if (get && params.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + params;
            }
            // Each call opens a fresh connection with no cookie store or response cache of its
            // own. NoHttp by default keeps cookies and caches responses in its database.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(request.getRequestMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!get) {
                byte[] body = params.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                if (!request.getHeaders().containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            connection.disconnect();
            return new RestResponse<>(request.parseResponse(body.toByteArray(), charset(connection.getContentType())), code, null);
        } catch (Exception e) {
            return new RestResponse<>(null, code, e);
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}

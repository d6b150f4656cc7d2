/*
 * Builds request URLs from their parts and fetches them with a blocking GET that reads the whole
 * body into a string. createURL percent-encodes parameter names and values but keeps the scheme,
 * host, path and fragment as given. httpGet returns null on any answer other than 200, and network
 * errors reach the caller as IOException.
 */
package com.syteza.safecenter.lesafedatasdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP GET helper of the data SDK's update checkers.
 */
public final class HttpClient {
    /**
     * Used for both the connect and the read timeout of httpGet.
     */
    private static final int TIMEOUT_MS = 15000;

    private HttpClient() {
    }

    public static class NameValue {
        public final String name;
        public final String value;

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** scheme://host[:port]/path?name=value&...#fragment, names and values URL-encoded; port < 0 leaves it out. */
    public static String createURL(String scheme, String host, int port, String path, List<NameValue> params,
                                   String fragment) {
        StringBuilder sb = new StringBuilder(scheme).append("://").append(host);
        if (port >= 0) {
            sb.append(':').append(port);
        }
        if (path != null && !path.isEmpty()) {
            if (!path.startsWith("/")) {
                sb.append('/');
            }
            sb.append(path);
        }
        if (params != null && !params.isEmpty()) {
            // The first parameter is joined with '?' and each later one with '&'.
            char sep = '?';
            for (NameValue nv : params) {
                sb.append(sep).append(encode(nv.name)).append('=').append(encode(nv.value));
                sep = '&';
            }
        }
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // A null name or value becomes empty, e.g. a = null gives "a=". UTF-8 is required on
            // every Java platform, so the IllegalStateException branch is not expected to run.
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The response body of a GET, or null when the server answers other than 200. */
    public static String httpGet(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Any status other than 200, such as 204 or 404, gives null rather than an exception.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // The whole body is decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every exit, including the null return and any thrown IOException.
            conn.disconnect();
        }
    }
}

package com.calsario.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

/**
 * The SDK's HTTP calls: form POSTs, a raw POST with its fields in the query, and a GET.
 */
class HttpClient {

    private static final int TIMEOUT = 15000;

    static String post(String url, Map<String, String> params) throws IOException {
        return postWithHeaders(url, params, null);
    }

    static String postWithHeaders(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = open(url, headers);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return new String(send(conn, "POST", encode(params).getBytes("UTF-8")), "UTF-8");
    }

    static String postAddress(String url, Map<String, String> params, byte[] body, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = open(url + "?" + encode(params), headers);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        return new String(send(conn, "POST", body), "UTF-8");
    }

    static HttpResponse get(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = open(url + "?" + encode(params), headers);
        send(conn, "GET", null);
        return new BasicHttpResponse(HttpVersion.HTTP_1_1, conn.getResponseCode(), conn.getResponseMessage());
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * Sends the request and reads the body, also of an error reply.
     */
    private static byte[] send(HttpURLConnection conn, String method, byte[] body) throws IOException {
        try {
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Runs one HTTP GET on its own thread. It gets a client from the owning HttpClient, enables
 * redirects, lets the owner prepare the request, and adds the default header plus an optional
 * Cookie header built from the cookie map. The response then goes to the given ResponseHandler,
 * which handles success; this thread calls the callback only with failures.
 */
package com.norbelor.multiaccount.util;

import android.net.http.AndroidHttpClient;

import com.norbelor.multiaccount.support.ad.cache.AdLog;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;

/*
 * A Runnable that will perform http GET request asynchronously.
 */
class HttpGetThread extends Thread {
    final String url;
    final Map cookies;
    final ResponseHandler handler;
    final HttpClient.ResultCallback callback;
    final HttpClient owner;

    HttpGetThread(HttpClient client, String url, Map<String, String> cookies, ResponseHandler handler, HttpClient.ResultCallback resultCallback) {
        owner = client;
        this.url = url;
        this.cookies = cookies;
        this.handler = handler;
        callback = resultCallback;
    }

    public void run() {
        AndroidHttpClient client = null;

        try {
            client = owner.createClient();
            HttpClientParams.setRedirecting(client.getParams(), true);

            HttpUriRequest request = new HttpGet(url);
            owner.prepareRequest(request);
            request.addHeader(HttpClient.DEFAULT_HEADER);
            if ( cookies != null )
                request.addHeader("Cookie", HttpClient.getTokenCookie(cookies));
            client.execute(request, handler);
        } catch (ClientProtocolException e) {
            AdLog.errorWithCause(".Http", "HTTP protocol error.", e);
            if (callback != null)
                callback.onFailure(e);
        } catch (IOException e) {
            AdLog.errorWithCause(".Http", "Perform GET request failed.", e);
            if (callback != null)
                callback.onFailure(e);
        } catch (Throwable t) {
            AdLog.errorWithCause(".Http", "Unexpected exception has thrown.", t);
            if (callback != null)
                callback.onFailure(t);
        } finally {
            // The client is closed on every path, and close errors are ignored. client is still
            // null if createClient itself threw, so the check avoids a second failure.
            if (client != null) {
                try {
                    client.close();
                } catch (Exception e) {
                }
            }
        }
    }


}

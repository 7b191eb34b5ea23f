/*
 * Turns an HTTP response into its body text, which it returns to the caller of execute. When a
 * status line is present, it also logs the status code and body and reports both to the callback.
 */
package com.norbelor.multiaccount.util;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

import com.norbelor.multiaccount.support.ad.cache.AdLog;

class StringResponseHandler implements ResponseHandler<String>
{
    final HttpClient.ResultCallback callback;
    final HttpClient owner;

    StringResponseHandler(HttpClient client, HttpClient.ResultCallback resultCallback)
    {
        owner = client;
        callback = resultCallback;
    }

    @Override
    public String handleResponse(HttpResponse response)
    {
        return this.parseResponse(response);
    }

    public String parseResponse(HttpResponse response)
    {
        StatusLine statusLine = response.getStatusLine();
        String content = null;

        // With no status line nothing is read, the callback is not called and null is returned.
        if (statusLine != null)
        {
            int statusCode = statusLine.getStatusCode();
            content = HttpClient.retrieveContent(response);
            AdLog.debug(".Http", "status: " + statusCode + ", content: " + content);

            if (callback != null) callback.onSuccess(statusCode, content);
        }

        return content;
    }
}

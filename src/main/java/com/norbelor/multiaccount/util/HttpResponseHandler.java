/*
 * Turns an HTTP response into its body text for HttpClient and reports status and body to an
 * optional ResultCallback.
 */
package com.norbelor.multiaccount.util;

import com.norbelor.multiaccount.support.ad.cache.AdLog;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

class HttpResponseHandler implements ResponseHandler<String> {
	final HttpClient.ResultCallback listener;
	final HttpClient client;
	HttpResponseHandler(HttpClient client, HttpClient.ResultCallback listener) {
		this.client = client;
		this.listener = listener;
	}
	@Override
	public String handleResponse(HttpResponse res) {
		return parseResponse(res);
	}

	/**
	 * Every status code, error or not, goes to onSuccess with the body; a response without a
	 * status line gives null and no callback.
	 */
	public String parseResponse(HttpResponse res) {
		String content = null;
		StatusLine statusLine = res.getStatusLine();
		if (statusLine != null) {
			int status = statusLine.getStatusCode();
			content = HttpClient.retrieveContent(res);
			AdLog.debug(".Http", "status: " + status + ", content: " + content);
			if (listener != null) {
				listener.onSuccess(status, content);
			}
		}
		return content;
	}

}

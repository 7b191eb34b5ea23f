/*
 * Runs one HTTP POST on its own thread and picks the body from its inputs. A non-empty file map
 * gives a multipart body; parameters alone give a UTF-8 URL-encoded form; with neither, no body is
 * sent. The owner supplies the client and prepares the request, an optional Cookie header is
 * added, and the response goes to the ResponseHandler. Failures are only logged, since this thread
 * holds no callback.
 */
package com.norbelor.multiaccount.util;

import android.net.http.AndroidHttpClient;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import com.norbelor.multiaccount.support.ad.cache.AdLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;

class HttpPostThread extends Thread {
    final String url;
    final Map files;
    final List params;
    final Map cookies;
    final ResponseHandler handler;
    final HttpClient owner;

    HttpPostThread(HttpClient client, String url, Map<String, File> files, List<NameValuePair> params, Map<String, String> cookies, ResponseHandler handler)
    {
        this.owner = client;
        this.url = url;
        this.files = files;
        this.params = params;
        this.cookies = cookies;
        this.handler = handler;
    }

    public void run() {
        AndroidHttpClient client = null;

        try {
            client = owner.createClient();
            HttpClientParams.setRedirecting(client.getParams(), true);
            HttpPost httpPost = new HttpPost(url);

            // Files force multipart. Each map entry becomes a FilePart named by its key, and any
            // parameters follow as UTF-8 StringParts; for example, one file and two parameters
            // give three parts in that order.
            if (files != null && files.size() > 0) {
                ArrayList parts = new ArrayList();

                for (Iterator i = files.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) i.next();
                    parts.add((new FilePart((String) entry.getKey(), (File) entry.getValue())));
                }
                if (params != null) {
                    for (Iterator i = params.iterator(); i.hasNext(); ) {
                        NameValuePair p = (NameValuePair) i.next();
                        parts.add((new StringPart(p.getName(), p.getValue(), "UTF-8")));
                    }
                }

                MultipartEntity partReq = new MultipartEntity((Part[]) parts.toArray(new Part[0]));
                httpPost.setEntity(partReq);
            } else if (params != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            }
            // prepareRequest runs after the entity is attached, so the owner sees the request with
            // its body already set.
            owner.prepareRequest(httpPost);
            if (cookies != null)
                httpPost.addHeader("Cookie", HttpClient.getTokenCookie(cookies));
            client.execute(httpPost, handler);
        } catch (ClientProtocolException e) {
            AdLog.errorWithCause(".Http", "HTTP protocol error.", e);
        } catch (IOException e) {
            AdLog.errorWithCause(".Http", "Perform GET request failed.", e);
        } catch (Throwable t) {
            AdLog.errorWithCause(".Http", "Unexpected exception has thrown.", t);
        } finally {
            // Closing happens on every path, with close errors ignored; client stays null if
            // createClient threw.
            if (client != null) {
                try {
                    client.close();
                } catch (Exception e) {
                }
            }
        }
    }
}

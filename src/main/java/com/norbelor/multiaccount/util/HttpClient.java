package com.norbelor.multiaccount.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;

import com.norbelor.multiaccount.support.ad.cache.AdLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Synchronous HTTP for the app. GETs run through HttpGetThread and form POSTs through
 * HttpPostThread, on the caller's thread. A body is returned only for a 2xx status; failures give
 * null or false, never an exception.
 */
public class HttpClient {
    /** Sent with every GET: bodies without a charset of their own are read as UTF-8. */
    static final Header DEFAULT_HEADER = new BasicHeader("Accept-Charset", "UTF-8");

    public interface ResultCallback {
        void onSuccess(int statusCode, String content);

        void onFailure(Throwable t);
    }

    final Context context;
    /** Connect and read timeout, in seconds. */
    final int timeout;

    public HttpClient(Context context) {
        this(context, 30);
    }

    public HttpClient(Context context, int timeout) {
        this.context = context;
        this.timeout = timeout;
    }

    /** A new client for one request; the caller closes it. */
    AndroidHttpClient createClient() {
        AndroidHttpClient client = AndroidHttpClient.newInstance(context.getPackageName() + "/"
                + PackageHelper.getPackageVersionName(context, context.getPackageName()));
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout * 1000);
        return client;
    }

    void prepareRequest(HttpUriRequest request) {
        request.setHeader("Accept-Language", DeviceInfo.getLocaleLanguage(context));
    }

    /** "k1=v1; k2=v2", the value of a Cookie header. */
    static String getTokenCookie(Map<String, String> cookies) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return builder.toString();
    }

    /** The body as text, "" without one, null when it can't be read. */
    static String retrieveContent(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        try {
            return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
        } catch (Exception e) {
            AdLog.errorWithCause(".Http", "Reading the response failed.", e);
            return null;
        }
    }

    public String get(String url, Map<String, String> cookies) {
        Result result = new Result();
        new HttpGetThread(this, url, cookies, new StringResponseHandler(this, result), result).run();
        return result.body();
    }

    public boolean get(String url, Map<String, String> cookies, File target) {
        return get(url, cookies, target, -1);
    }

    /**
     * Writes the body to target, creating its folder. A body longer than lengthLimit bytes (when
     * above 0) is refused. On failure no file is left.
     */
    public boolean get(String url, Map<String, String> cookies, File target, int lengthLimit) {
        boolean done = false;
        OutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new FileOutputStream(target);
            done = download(url, cookies, out, lengthLimit);
        } catch (IOException e) {
            AdLog.errorWithCause(".Http", "Cannot write " + target, e);
        } finally {
            IoUtils.closeQuietly(out);
            if (!done) {
                FileUtils.deleteQuietly(target);
            }
        }
        return done;
    }

    /** Downloads into memory and decodes; lowQuality decodes to RGB_565. Null on failure. */
    public Bitmap get(String url, Map<String, String> cookies, boolean lowQuality, int lengthLimit) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!download(url, cookies, out, lengthLimit)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (lowQuality) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public String post(String url, List<NameValuePair> params, boolean sync, int[] statusOut) {
        return post(url, params, sync, statusOut, null);
    }

    /**
     * Posts params as a UTF-8 form, with cookies (when not null) in the Cookie header, on the
     * caller's thread (every caller passes sync true). The status goes to statusOut[0] when
     * statusOut is given.
     */
    public String post(String url, List<NameValuePair> params, boolean sync, int[] statusOut, Map<String, String> cookies) {
        Result result = new Result();
        new HttpPostThread(this, url, null, params, cookies, new HttpResponseHandler(this, result)).run();
        if (statusOut != null) {
            statusOut[0] = result.status;
        }
        return result.body();
    }

    private boolean download(String url, Map<String, String> cookies, OutputStream out, int lengthLimit) {
        DownloadHandler handler = new DownloadHandler(out, lengthLimit);
        new HttpGetThread(this, url, cookies, handler, null).run();
        return handler.done;
    }

    /** Keeps what a synchronous request's handler reports. */
    static final class Result implements ResultCallback {
        int status;
        String content;

        public void onSuccess(int statusCode, String body) {
            status = statusCode;
            content = body;
        }

        public void onFailure(Throwable t) {
        }

        String body() {
            return status >= 200 && status < 300 ? content : null;
        }
    }

    /** Copies the body of a 2xx answer to out, unless it is longer than lengthLimit (when above 0). */
    static final class DownloadHandler implements ResponseHandler<Boolean> {
        final OutputStream out;
        final int lengthLimit;
        boolean done;

        DownloadHandler(OutputStream out, int lengthLimit) {
            this.out = out;
            this.lengthLimit = lengthLimit;
        }

        @Override
        public Boolean handleResponse(HttpResponse response) throws IOException {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (status < 200 || status >= 300 || entity == null
                    || (lengthLimit > 0 && entity.getContentLength() > lengthLimit)) {
                return false;
            }
            InputStream in = entity.getContent();
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                total += n;
                if (lengthLimit > 0 && total > lengthLimit) {
                    return false;
                }
                out.write(buffer, 0, n);
            }
            done = true;
            return true;
        }
    }
}

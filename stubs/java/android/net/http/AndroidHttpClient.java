/*
 * Stand-in for android.net.http.AndroidHttpClient, the platform HTTP client of the optional
 * org.apache.http.legacy library, which android-all 15 no longer has. Only the members this tree
 * calls; the requests really go out through httpclient 4.5.14. Under Robolectric android-all's own
 * copies of some org.apache.http.conn and params classes win over httpclient's, so the client is
 * built on its own SchemeRegistry and https goes over javax.net.ssl.
 */
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
    private final DefaultHttpClient delegate;

    private AndroidHttpClient(DefaultHttpClient delegate) {
        this.delegate = delegate;
    }

    /** A client that sends the given User-Agent, with 60 s timeouts and no redirects by default. */
    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, userAgent);
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        schemes.register(new Scheme("https", 443, new TlsSocketFactory()));
        return new AndroidHttpClient(new DefaultHttpClient(new BasicClientConnectionManager(schemes), params));
    }

    public HttpParams getParams() {
        return delegate.getParams();
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
        return delegate.execute(request, responseHandler);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }

    /** TLS over the JVM's default SSLSocketFactory, checking the host name of the certificate. */
    static final class TlsSocketFactory implements SchemeLayeredSocketFactory {
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
                throws IOException {
            Socket plain = socket != null ? socket : new Socket();
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            return createLayeredSocket(plain, remote.getHostName(), remote.getPort(), params);
        }

        public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
            SSLParameters sslParameters = tls.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(sslParameters);
            tls.startHandshake();
            return tls;
        }

        public boolean isSecure(Socket socket) {
            return socket instanceof SSLSocket;
        }
    }
}

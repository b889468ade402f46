/*
 * Stand-in for android.net.http.AndroidHttpClient, which left the platform at API 23. It carries
 * out Apache HttpClient requests over HttpURLConnection (not Apache's own SSL classes, which clash
 * with the old copies inside android-all). Only the members the app calls.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class AndroidHttpClient {
    private final String userAgent;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        if (connection instanceof HttpsURLConnection) {
            // The JDK's own TLS, whatever provider the sandbox's Android classes put first.
            try {
                SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(null, null, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        connection.setRequestMethod(request.getMethod());
        connection.setRequestProperty("User-Agent", userAgent);
        for (Header header : request.getAllHeaders()) {
            connection.setRequestProperty(header.getName(), header.getValue());
        }
        if (request instanceof HttpEntityEnclosingRequest
                && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity.getContentType() != null) {
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                entity.writeTo(out);
            }
        }
        int status = connection.getResponseCode();
        // The version is always HTTP/1.1 here, whereas the real client reports the version in the
        // server's status line.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                connection.getResponseMessage());
        InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(body != null ? body : InputStream.nullInputStream());
        entity.setContentLength(connection.getContentLengthLong());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        return response;
    }

    /**
     * Does nothing, whereas the real client shuts down its connection manager.
     */
    public void close() {
    }
}

/*
 * Opens URL connections. HTTPS connections get a socket factory from a new SSLContext initialised
 * with default key and trust managers. Connections are returned without connecting, so callers set
 * request properties and connect themselves.
 */
package com.rd.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {

    /**
     * Returns null when the protocol or its initialisation fails; the connection then keeps its
     * default factory.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        // 使用系统默认的证书校验
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    public static HttpURLConnection getHttpUrlConnection(String aUrl) {
        try {
            URL url = new URL(aUrl);
            HttpURLConnection ct;
            // The scheme test ignores case. Every other URL is cast to HttpURLConnection.
            if (aUrl.toLowerCase().startsWith("https".toLowerCase())) {
                ct = (HttpsURLConnection)url.openConnection();
                SSLSocketFactory sslfactory = createSslSocketFactory();
                if (sslfactory != null) {
                    ((HttpsURLConnection)ct).setSSLSocketFactory(sslfactory);
                }
            } else {
                ct = (HttpURLConnection)url.openConnection();
            }
            return ct;
        } catch (IOException e) {
            // A malformed URL or a failed openConnection surfaces as the original IOException,
            // thrown without a declaration.
            throw rethrowUnchecked(e);
        }
    }

    // 抛出受检异常而无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

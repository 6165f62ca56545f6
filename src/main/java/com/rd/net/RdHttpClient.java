/*
 * Sends POST requests with a JSON, URL-encoded form or multipart body, all through the one private
 * post routine. post opens an HttpURLConnection, writes the whole body with a fixed length and
 * returns the reply as UTF-8 text, or null on any exception or a status outside 200–299. The key
 * and secret stored by init are static state that every later post reads, and while both are
 * non-null each request carries a signed Authorization header. The async methods build and send
 * their request on a pool thread and pass the reply to the handler through deliver. A null reply
 * stops in deliver, so the handler is not called when a request fails.
 */
package com.rd.net;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.NameValuePair;
import com.rd.lib.utils.HttpUtils;
import com.rd.lib.utils.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * POST requests over HttpURLConnection. Each returns the response body, or null when the request
 * fails or the server answers with other than 2xx. The async forms run on the thread pool and
 * hand a body to the handler's onSuccess.
 */
public class RdHttpClient {
    /**
     * Shared by every thread that posts; it supplies the per-request nonce in post.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * post signs only while both this and appSecret are non-null, so init(null, null) turns
     * signing off again.
     */
    private static String appKey;
    private static String appSecret;

    /**
     * Requests made after this carry an Authorization header signed with the secret over a fresh
     * nonce, the time and the request body.
     */
    public static void init(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static void asyncPostJson(final String url, final AsyncHttpResponseHandler handler,
                                     final NameValuePair... params) {
        // The caller returns at once; building the body, the request and the callback all happen
        // on a pool thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                deliver(handler, PostJson(url, params));
            }
        });
    }

    public static void asyncPost(String url, AsyncHttpResponseHandler handler) {
        // A null map posts an empty form body.
        asyncPost(url, handler, null);
    }

    public static void asyncPost(final String url, final AsyncHttpResponseHandler handler,
                                 final HashMap<String, String> params) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Pairs are joined as key=value with '&' in the map's iteration order, and both
                // sides are URL-encoded as UTF-8; for example {uid: "a b"} becomes uid=a+b.
                StringBuilder form = new StringBuilder();
                if (params != null) {
                    try {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if (form.length() > 0) {
                                form.append('&');
                            }
                            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    } catch (IOException e) {
                        // An encoding failure ends the task here, so no request is made and the
                        // handler is not called.
                        return;
                    }
                }
                deliver(handler, post(url, "application/x-www-form-urlencoded; charset=UTF-8",
                        form.toString().getBytes(StandardCharsets.UTF_8)));
            }
        });
    }

    /**
     * Posts the pairs as one JSON object of strings.
     */
    public static String PostJson(String url, NameValuePair... params) {
        // Each pair becomes a string property, and a repeated name keeps its last value because
        // put replaces it.
        JSONObject json = new JSONObject();
        try {
            for (NameValuePair pair : params) {
                json.put(pair.getName(), pair.getValue());
            }
        } catch (JSONException e) {
            // A JSONException from put abandons the whole request, which returns null just as a
            // failed post would.
            return null;
        }
        return post(url, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Multipart upload: each of files names a form field and the path of the file sent in it;
     * params are sent as text fields. charset applies to the text fields (UTF-8 when null).
     */
    public static String postFile(String charset, String url, ArrayList<NameValuePair> files,
                                  NameValuePair... params) {
        if (charset == null) {
            charset = "UTF-8";
        }
        // The boundary ends in the current milliseconds, and the same string goes into the
        // Content-Type header so the server can split the parts.
        String boundary = "----RdHttpClient" + System.currentTimeMillis();
        // The whole body is built in memory first, because post needs its exact length and signs
        // its bytes.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Text fields come first, each as a boundary line, a Content-Disposition header, a
            // blank line, then the value encoded in charset.
            for (NameValuePair pair : params) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + pair.getName() + "\"\r\n\r\n").getBytes(charset));
                body.write(pair.getValue().getBytes(charset));
                body.write("\r\n".getBytes(charset));
            }
            // Each entry's value is a file path; the part carries only the last name component of
            // that path as filename, and the file's raw bytes follow unchanged.
            for (NameValuePair file : files) {
                File f = new File(file.getValue());
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + file.getName() + "\"; filename=\"" + f.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                // The stream is closed in finally even if copying fails; a missing file throws
                // FileNotFoundException, which the catch below handles.
                InputStream in = new FileInputStream(f);
                try {
                    copy(in, body);
                } finally {
                    in.close();
                }
                body.write("\r\n".getBytes(charset));
            }
            // The boundary followed by two dashes closes the multipart body.
            body.write(("--" + boundary + "--\r\n").getBytes(charset));
        } catch (IOException e) {
            // A read or encoding failure, including an unknown charset name, returns null before
            // anything is sent.
            e.printStackTrace();
            return null;
        }
        return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private static void deliver(AsyncHttpResponseHandler handler, String content) {
        // Nothing is delivered when there is no handler or when the request failed and gave null.
        if (handler != null && content != null) {
            handler.sendSuccess(content);
        }
    }

    private static String post(String url, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            // The connection comes from HttpUtils and is disconnected in finally on every path.
            conn = HttpUtils.getHttpUrlConnection(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The connection and each read may take up to 30 s; a timeout lands in the catch below
            // and gives null.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", contentType);
            if (appKey != null && appSecret != null) {
                // The timestamp is in whole seconds, and masking with Long.MAX_VALUE clears the
                // sign bit so the nonce is never negative.
                String timestamp = Long.toString(System.currentTimeMillis() / 1000);
                String nonce = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);
                // The header reads Appkey:<key>_Nonce:<n>_Timestamp:<t>_Signature:<s>, where s is
                // SHA1.toSHA1 of secret, nonce, timestamp and the body bytes read as ISO-8859-1,
                // one char per byte.
                conn.setRequestProperty("Authorization", "Appkey:" + appKey + "_Nonce:" + nonce
                        + "_Timestamp:" + timestamp + "_Signature:" + SHA1.toSHA1(appSecret + nonce
                        + timestamp + new String(body, StandardCharsets.ISO_8859_1)));
            }
            // Content-Length is set up front and the body is streamed without a second buffer, so
            // exactly body.length bytes must be written.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Asking for the code sends the request; any status outside 200–299, such as 404,
            // returns null without reading a body.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try {
                copy(in, result);
            } finally {
                in.close();
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return result.toString("UTF-8");
        } catch (Exception e) {
            // Any exception, including I/O errors and timeouts, is printed and turned into null.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; the caller closes both streams.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}

/*
 * Sends blocking HTTP requests through HttpURLConnection. The three public methods only choose the
 * method, the content type and an optional SOAPAction header. All of them share request, which
 * writes an optional UTF-8 body, checks the status and reads the whole reply. A connection error,
 * a timeout or a status outside 2xx comes back as an empty string, the same value as an empty 2xx
 * body.
 */
package com.dalrolia.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls, run from doInBackground. Each returns the body as UTF-8 text, or "" on any
 * failure or non-2xx status; never null.
 */
public class ServiceHelper {
    /**
     * The value is in milliseconds and is set separately as the connect timeout and as the read
     * timeout.
     */
    private static final int TIMEOUT = 30000;

    public static String post(String url, String body) {
        return request("POST", url, "application/x-www-form-urlencoded", null, body);
    }

    public static String get(String url, String params, String contentType) {
        // params is appended to the URL exactly as given, with no separator or encoding added, so
        // it must bring its own leading ? or & when one is needed.
        return request("GET", url + params, contentType, null, null);
    }

    public static String PostSoap(String url, String soapAction, String xml) {
        return request("POST", url, "text/xml; charset=utf-8", soapAction, xml);
    }

    private static String request(String method, String url, String contentType, String soapAction, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", contentType);
            if (soapAction != null) {
                connection.setRequestProperty("SOAPAction", soapAction);
            }
            if (body != null) {
                // Encoding before connecting lets the fixed length be the UTF-8 byte count rather
                // than the char count; for example "é" is one char but two bytes.
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                // Fixed-length streaming sends that byte count as Content-Length instead of
                // buffering the body.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = connection.getOutputStream();
                os.write(bytes);
                os.close();
            }
            int code = connection.getResponseCode();
            // Only 200 to 299 are read; for example a 404 returns "" without touching the error
            // stream.
            if (code < 200 || code > 299) {
                return "";
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs after the return value is chosen, on success, on a non-2xx status and on an
            // exception alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

package com.jalbevel.fruitvegonlinemobile1;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the server calls. Returns the whole reply body (an error reply's body too),
 * never null; a network failure throws, and every caller catches it.
 */
public class CustomHttpClient {

    public static String executeHttpGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        try {
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

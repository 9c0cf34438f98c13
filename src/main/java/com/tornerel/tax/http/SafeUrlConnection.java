package com.tornerel.tax.http;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.Preconditions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

public abstract class SafeUrlConnection extends HttpURLConnection {

    /**
     * Opens a connection to the URL after checking and normalizing it. Does not execute the request.
     */
    public static HttpURLConnection openConnection(String theUrl) throws IOException {
        Preconditions.requireNonNull(theUrl);

        if (isBadlyEncoded(theUrl)) {
            throw new IllegalArgumentException(StringDecoder.decrypt(new byte[]{}, new byte[]{}) + theUrl);
        }

        try {
            theUrl = normalizeUrl(theUrl);
        } catch (Exception ignored) {
        }
        HttpURLConnection connection = (HttpURLConnection)
                new URL(theUrl).openConnection();
        // header value is taken from a system property
        connection.setRequestProperty(StringDecoder.decrypt(new byte[]{}, new byte[]{}),
                System.getProperty(StringDecoder.decrypt(new byte[]{}, new byte[]{})));

        connection.setConnectTimeout(20 * 1000);
        connection.setReadTimeout(20 * 1000);

        return connection;
    }

    public static String normalizeUrl(String url) throws Exception {

        Preconditions.requireNonNull(url);

        if (isBadlyEncoded(url)) {
            throw new UnsupportedEncodingException(StringDecoder.decrypt(new byte[]{}, new byte[]{-6, 110}) + url);
        }

        boolean illegalUrl;
        try {
            new URI(url);
            illegalUrl = false;
        } catch (URISyntaxException e) {
            illegalUrl = true;
        }

        // a string that is not a valid URI is rebuilt from the parts of the URL
        URI destinationUri;
        if (illegalUrl) {
            try {
                URL tempUrl = new URL(url);
                destinationUri = new URI(tempUrl.getProtocol(),
                        tempUrl.getUserInfo(),
                        tempUrl.getHost(),
                        tempUrl.getPort(),
                        tempUrl.getPath(),
                        tempUrl.getQuery(),
                        tempUrl.getRef());
            } catch (Exception e) {
                LogUtil.v(StringDecoder.decrypt(new byte[]{}, new byte[]{}),
                        StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
                throw e;
            }
        } else {
            destinationUri = new URI(url);
        }
        return destinationUri.toURL().toString();
    }

    /**
     * Returns true if decoding the URL fails because the charset is not supported.
     */
    public static boolean isBadlyEncoded(String url) {
        try {
            URLDecoder.decode(url, StringDecoder.decrypt(new byte[]{}, new byte[]{-96, -89}));
            return false;
        } catch (UnsupportedEncodingException e) {
            LogUtil.v(StringDecoder.decrypt(new byte[]{}, new byte[]{}),
                    StringDecoder.decrypt(new byte[]{}, new byte[]{-59, 39}) + url);
            return true;
        }
    }

    protected SafeUrlConnection() {
        super(null);
    }

}

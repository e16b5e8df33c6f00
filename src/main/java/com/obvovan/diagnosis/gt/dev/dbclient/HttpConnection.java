package com.obvovan.diagnosis.gt.dev.dbclient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lombok.Getter;

/**
 * One server request: the form-encoded parameters, the server address and the keyword that tells
 * ResultParameter how to parse the reply. HttpConnectionFactory builds one per API.
 */
public class HttpConnection {

    /**
     * When this system property is set, its URL replaces the address given by the factory, so
     * that runs and tests talk to a local server.
     */
    private static final String PROPERTY_SERVER_URL = "gt.server.url";

    /**
     * Both values are in milliseconds: 15 s to connect and 30 s between reads.
     */
    private static final int CONNECT_TIME_OUT = 15000;
    private static final int READ_TIME_OUT = 30000;

    private final String mParam;

    private final String mAddress;

    @Getter
    private final String mHttpType;

    public HttpConnection(String param, String address, String keyword) {
        this.mParam = param;
        this.mAddress = address;
        this.mHttpType = keyword;
    }

    /**
     * Opens the connection and sends the parameters as a POST form body; the returned connection
     * has the request sent, so its response can be read at once.
     */
    public HttpURLConnection createHttpConnection() throws IOException {
        // The property is read on every call, so setting it later still redirects the requests
        // that follow.
        String address = System.getProperty(PROPERTY_SERVER_URL, mAddress);
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(address).openConnection();
        urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
        urlConnection.setReadTimeout(READ_TIME_OUT);
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // mParam is sent as is, so it must already be form-encoded. The body is encoded as UTF-8
        // to match the charset in the Content-Type header.
        byte[] body = mParam.getBytes("UTF-8");
        // This sets Content-Length and streams the body without buffering it. Writing more or
        // fewer than body.length bytes makes the request fail.
        urlConnection.setFixedLengthStreamingMode(body.length);
        OutputStream outputStream = urlConnection.getOutputStream();
        try {
            outputStream.write(body);
        } finally {
            // Closing the stream ends the request body; the response is then read from the same
            // connection.
            outputStream.close();
        }
        return urlConnection;
    }
}

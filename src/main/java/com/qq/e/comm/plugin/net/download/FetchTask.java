/*
 * fetch opens a fresh HttpURLConnection for each attempt with the RequestConfig settings. On a 200
 * it copies the body into the file and returns true. Otherwise it retries up to tries times with
 * no pause, then returns false. After a false, getErrorCode and getError describe only the last
 * attempt: either its HTTP status and a message, or -1 and the IOException's text.
 */
package com.qq.e.comm.plugin.net.download;

import com.qq.e.comm.plugin.net.RequestConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file over HTTP, trying up to the given number of times.
 */
public class FetchTask {

    private final String url;
    private final File file;
    private final int tries;
    private final RequestConfig config;
    /**
     * This stays 0 and error stays null until an attempt runs, so with tries 0 fetch returns false
     * and leaves both unset.
     */
    private int errorCode;
    private String error;

    public FetchTask(String url, File file, int tries, RequestConfig config) {
        this.url = url;
        this.file = file;
        this.tries = tries;
        this.config = config;
    }

    public boolean fetch() {
        for (int i = 0; i < tries; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(config.isFollowRedirects());
                connection.setConnectTimeout(config.getConnectTimeout());
                connection.setReadTimeout(config.getReadTimeout());
                // Each answered attempt records its status, so a 404 that throws nothing is what
                // the getters report if it is the last try.
                errorCode = connection.getResponseCode();
                error = "HTTP " + errorCode + " for " + url;
                if (errorCode == HttpURLConnection.HTTP_OK) {
                    // The file is written from its start. Try-with-resources closes both streams
                    // even when the copy throws, and that IOException then lands in the catch
                    // below.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Returns on the first 200; any other status falls through to the next
                    // attempt.
                    return true;
                }
            } catch (IOException e) {
                // A partial file would be taken for a cached image.
                file.delete();
                // The value -1 marks an attempt with no usable response and cannot collide with an
                // HTTP status.
                errorCode = -1;
                error = e.toString();
            }
        }
        return false;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }
}

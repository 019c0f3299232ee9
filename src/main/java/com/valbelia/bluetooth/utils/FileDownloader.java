/*
 * Copies the body of a URL's response into a file in 8 KB chunks, rejecting an HTTP status other
 * than 200 before the file is opened.
 */
package com.valbelia.bluetooth.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Saves what a URL holds to a file.
 */
public final class FileDownloader {
    private FileDownloader() {
    }

    public static void download(String url, File dest) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Only HTTP and HTTPS connections are status-checked; any other code, for example 204 or
        // 206, throws before dest is touched, so an existing file there stays as it was.
        if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != 200) {
            throw new IOException("download " + url + ": HTTP " + ((HttpURLConnection) connection).getResponseCode());
        }
        InputStream in = connection.getInputStream();
        // FileOutputStream truncates an existing dest, so an exception during the copy leaves only
        // the bytes written so far.
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, ending the loop; writing exactly n bytes keeps a
            // short final read from copying stale buffer contents.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}

/*
 * Each execute call sends one report as a form-encoded POST on a thread of its own, so the caller
 * never waits on the network. The target address is fixed when the reporter is constructed.
 */
package com.android.crash;

import android.content.Context;

import com.android.urls.ImageUrls;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a crash report to the server's "crash" address on a background thread. Failures are only
 * logged.
 */
public class CrashReporter {
    private String crashUrl;

    public CrashReporter(Context context) {
        // getServerUrl always ends in a slash, so this yields ".../crash".
        crashUrl = ImageUrls.getServerUrl(context) + "crash";
    }

    public void execute(final String report) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Encodes the report as one form field; a null report makes encode throw,
                    // which lands in the catch like any other failure.
                    byte[] body = ("report=" + URLEncoder.encode(report, "UTF-8")).getBytes("UTF-8");
                    connection = (HttpURLConnection) new URL(crashUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Declares the exact byte length up front so the body is streamed rather than
                    // buffered.
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    // Reading the response code completes the request; the status is only logged.
                    ErrorReporter.logDebug("CrashReporter", "response:" + connection.getResponseCode());
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}

/*
 * Reports a caught exception under a caller-given label: only when WallpaperUtils reports a
 * network, its stack trace is written into a string and passed, with the label and message, to a
 * CrashReporter.
 */
package com.android.crash;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReporter {

    public static void logInfo(String tag, String logMessage) {
    }

    public static void logDebug(String tag, String logMessage) {
    }

    public static void logException(Exception e) {
    }

    public static void reportException(Context context, String label, Exception e) {
        if (WallpaperUtils.isNetworkAvailable(context)) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            String stackTrace = stringWriter.toString();

            printWriter.close();
            // The parts are joined with <br> tags, and a null message comes out as the text
            // "null".
            new CrashReporter(context).execute("CLASS : " + label + "<br>" +
                    "MESSAGE : " + e.getMessage() + "<br>" + "<br>" + stackTrace);
        }
    }
}

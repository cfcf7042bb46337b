package com.android.download;

/**
 * cancel is true when the user asks to stop the running task.
 */
public interface DownloadCancelListener {
    void onCancelRequested(Boolean cancel);
}

package com.android.download;

/**
 * result is true when the user asks to stop the running task.
 */
public interface DownloadCancelListener {
    void onCancelRequested(Boolean result);
}

/*
 * Callback that gives a download's success flag and the photo item it concerned.
 */
package com.android.download;

import com.android.objects.MyQueue;

public interface DownloadResultListener {
    void onDownloadResult(Boolean success, MyQueue photoItem);
}

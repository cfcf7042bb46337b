/*
 * Downloads one photo into the wallpaper folder on a background thread and reports the outcome
 * through a DownloadResultListener. onPreExecute shows a DownloadingProgressDialog whose close
 * button cancels the task. downloadFile streams the reply into a file in 1 KB chunks and publishes
 * the running byte count, and updateProgress turns that count into a whole percentage for the
 * dialog. The run ends in finishDownload, reached from onPostExecute or onCancelled, which closes
 * the dialog, deletes a partly written file on failure and then calls the callback. The streams,
 * file name and content length are kept in fields because the background run writes them and the
 * main-thread methods read them later.
 */
package com.android.download;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.android.crash.ErrorReporter;
import com.android.crash.WallpaperUtils;
import com.android.objects.MyQueue;
import com.android.urls.ImageUrls;
import com.flowers.free.hd.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one wallpaper into the app folder while a modal progress dialog is shown, then tells
 * the callback the result; orientation only reaches the title choice in onPreExecute.
 */
public class DownloadImageTask extends AsyncTask<String, Long, Boolean> {
    /**
     * Created in onPreExecute. Each later use checks that it is not null and that it is showing.
     */
    private DownloadingProgressDialog progressDialog;
    private MyQueue photoItem ;
    private Activity activity;
    private DownloadResultListener callback;
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Taken from the reply header and used as the divisor for the percentage. It is -1 when the
     * server sends no length.
     */
    private long contentLength;
    /**
     * Set at the start of downloadFile and read by finishDownload to locate the file to delete.
     */
    private String fileName;
    private String logTag = "DownloadImageFile";
    /**
     * Volatile because onCancelled writes it on the main thread while the background run may still
     * be going. Once it is false, handleResult reports failure whatever the download returned.
     */
    private volatile boolean shouldNotify = true;
    /**
     * The highest percentage pushed to the dialog so far; only a larger value triggers another
     * update.
     */
    private int lastPercent = 0;
    private int progress;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public DownloadImageTask(Activity activity,  MyQueue photoItem,
                             int orientation, DownloadResultListener callback) {
        this.activity = activity;
        this.photoItem = photoItem;
        this.orientation = orientation;
        this.callback = callback;
    }

    /**
     * Dismisses the dialog, removes the file this task started if the download failed, and finally
     * passes the same flag to the callback. The callback is skipped when either the callback or
     * photoItem is null.
     */
    private void finishDownload(boolean downloadSuccess) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        if (downloadSuccess) {
            ErrorReporter.logDebug(logTag,
                    "Wallpaper has been download successfully.");

        } else {
            try {
                // Only a file this task began to write is removed; an earlier complete download
                // of the same photo stays when the request fails before that.
                if (activity != null && fileName != null && outputStream != null) {
                    // remove wallpaper from downloads
                    File file = new File(
                            WallpaperUtils.createWallpaperFolder(activity, false),
                            fileName);
                    if (file != null && file.exists()) {
                        WallpaperUtils.removeFromDownloads(activity, file);
                        ErrorReporter.logDebug(logTag,
                                "Wallpaper failed to download.");
                    }
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
        if (callback != null && photoItem != null) {
            callback.onDownloadResult(downloadSuccess, photoItem);
        }

    }

    /**
     * Returns true only when the reply had a non-zero length and no exception was thrown along the
     * way; every other path returns false.
     */
    protected Boolean downloadFile(String... args) {
        boolean result = false;
        try {
            int count = -1;
            URLConnection connection = null;
            // For example, a photo with id 12 and file abc is saved as Flowers
            // Wallpaper_12_abc.jpg, so the same photo always maps to the same file name.
            fileName = "Flowers Wallpaper_"+photoItem.photo.id+"_"+photoItem.photo.file+".jpg";
            ErrorReporter.logDebug(logTag, "starting downloading..." + fileName);
            try {
                WallpaperManager wallpaperManager = WallpaperManager
                        .getInstance(activity);
                // The wallpaper manager's desired minimum size decides which image size is
                // requested. getImageUrl takes the height before the width.
                int width = wallpaperManager.getDesiredMinimumWidth();
                int height = wallpaperManager.getDesiredMinimumHeight();
                URL url = new URL(ImageUrls.getImageUrl(activity, photoItem.photo , height, width));
                ErrorReporter.logDebug(logTag, "url:" + url);
                connection = url.openConnection();
                // a failure while setting the request options is only logged
                try {
                    connection.setRequestProperty("accept", "*/*");
                    connection.setRequestProperty("connection", "close");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    // The User-Agent comes from the User_Agent preference and is empty when none
                    // is stored.
                    connection.setRequestProperty("User-Agent", WallpaperUtils.getStringPref(activity, "User_Agent", ""));
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    // Both connecting and each read can wait up to 60 000 ms before failing with a
                    // timeout.
                    connection.setConnectTimeout(60 * 1000);
                    connection.setReadTimeout(60 * 1000);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
                connection.connect();
                contentLength = connection.getContentLength();
                ErrorReporter.logDebug(logTag, "Length of file: " + contentLength);
                try {
                    // The status code is only logged and does not decide the result. For codes of
                    // 400 and above, HttpURLConnection.getInputStream throws, and the outer catch
                    // turns that into a failure.
                    if (connection instanceof HttpURLConnection) {
                        int statusCode = ((HttpURLConnection) connection).getResponseCode();
                        ErrorReporter.logDebug(logTag,"Length of code: " + statusCode);
                    } else {
                        ErrorReporter.logDebug(logTag,"error - not a http request!");
                    }
                } catch (Exception ex1) {
                    ErrorReporter.logException(ex1);
                }

                // An empty reply fails; one without a length (-1) is read to its end, with no
                // percentage on the bar
                if (contentLength != 0) {
                    //download the file
                    inputStream = connection.getInputStream();
                    File file = new File(
                            WallpaperUtils.createWallpaperFolder(activity, false),
                            fileName);
                    ErrorReporter.logDebug(logTag,
                            "Saving Path:" + file.getPath());
                    // createNewFile does nothing if the file already exists. The FileOutputStream
                    // below truncates the file either way, so an older copy is overwritten.
                    file.createNewFile();
                    // prepare download
                    outputStream = new FileOutputStream(file);
                    byte data[] = new byte[1024];
                    long total = 0;
                    // Reading stops at end of stream, when read returns -1, or before the next
                    // chunk once the task is cancelled, which is how the dialog's close button
                    // halts the transfer.
                    while (!isCancelled() && (count = inputStream.read(data, 0, data.length)) >= 0) {
                        // total is the byte count so far. publishProgress hands it to
                        // onProgressUpdate on the main thread, for example 1024, then 2048, and so
                        // on.
                        total += count;
                        // publishing the progress....
                        publishProgress(total);
                        outputStream.write(data, 0, count);
                    }
                    // The loop leaves count at -1 after end of stream, so it is set to 1 here to
                    // mark that a body was read. -1 then remains only for an empty reply or an
                    // exception.
                    count = 1;
                } else {
                    count = -1;
                }
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                ErrorReporter.logException(ex);
                count = -1;
            } finally {
                try {
                    // closes what a failed read left open
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (connection != null
                            && connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
            if (count != -1) {
                result = true;
                ErrorReporter.logDebug(
                        logTag,
                        "successfully to download");

            } else {
                ErrorReporter.logDebug(
                        logTag,
                        "failed to download");
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
        return result;
    }

    /**
     * Called from onPostExecute on the main thread. While shouldNotify is true, the download's own
     * result is passed on; otherwise failure is reported.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        try {
            ErrorReporter.logDebug(logTag,
                    "onPostExecute running::" + shouldNotify);
            if (shouldNotify) {
                finishDownload(result);
            } else {
                finishDownload(false);
            }
            if (isCancelled()) {
                ErrorReporter.logDebug(logTag,
                        "onPostExecute cancel task::" + shouldNotify);
                shouldNotify = false;
                ErrorReporter.logDebug(logTag,
                        "onCancelled running::" + shouldNotify);
                finishDownload(false);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

    /**
     * Multiplies before dividing so that small fractions survive integer maths. With contentLength
     * 2048, a total of 1024 gives 1024*100/2048 = 50, whereas dividing first would give 0. With no
     * length (-1) the value is negative and never exceeds lastPercent, so the bar stays where it
     * is.
     */
    protected void updateProgress(Long... progress) {
        super.onProgressUpdate(progress);
        try {
            if (contentLength != 0) {
                this.progress = (int) (progress[0] * 100 / contentLength);
                if (this.progress > lastPercent) {
                    ErrorReporter.logDebug(logTag, "percent:" + this.progress);
                    lastPercent = this.progress;
                    // The runnable reads the progress field when it runs, not when it is posted.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.setProgress(DownloadImageTask.this.progress);
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }

                        }
                    });
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    protected Boolean doInBackground(String... args) {
        return downloadFile(args);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel(). It blocks further notification
     * and reports failure, which also deletes the partly written file.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        shouldNotify = false;
        ErrorReporter.logDebug(logTag, "onCancelled running::" + shouldNotify);
        finishDownload(false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    /**
     * Builds and shows the progress dialog on the main thread before the download starts. The
     * title says either sharing or downloading, depending on photoItem.isShare.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    String title = null;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        title = photoItem.isShare ? activity
                                .getString(R.string.Preparing_to_share)
                                : activity
                                .getString(R.string.Download_image);
                    } else {
                        title = photoItem.isShare ? activity
                                .getString(R.string.Preparing_to_share)
                                : activity
                                .getString(R.string.Download_image);
                    }
                    progressDialog = new DownloadingProgressDialog(
                            activity, title, new DownloadCancelListener() {
                        @Override
                        public void onCancelRequested(
                                final Boolean cancel) {
                            ErrorReporter
                                    .logDebug(
                                            logTag,
                                            "dialogCancelListener::"
                                                    + cancel);
                            if (cancel) {
                                // cancel(true) marks the task as cancelled, which the read loop
                                // checks before each chunk, and also requests an interrupt of the
                                // worker thread.
                                DownloadImageTask.this.cancel(true);
                            }
                        }
                    });
                    // no cancel on outside touch
                    progressDialog.setCanceledOnTouchOutside(false);
                    // With the dialog not cancelable, the back key cannot close it, so the close
                    // button is the way to stop the download from the dialog.
                    progressDialog.setCancelable(false);

                    progressDialog.show();

                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        updateProgress(progress);
    }

}

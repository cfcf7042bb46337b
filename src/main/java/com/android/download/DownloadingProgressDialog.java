/*
 * A full-screen, transparent-backed dialog with a title, a progress bar and a close button, driven
 * by a download task. The task creates it with a title and a DownloadCancelListener, calls
 * setProgress with percentages, and dismisses it at the end. The views exist only after onCreate,
 * which runs on the first show, so a setProgress call made before then does nothing.
 */
package com.android.download;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.crash.ErrorReporter;
import com.android.crash.WallpaperUtils;
import com.flowers.free.hd.wallpaper.R;

public class DownloadingProgressDialog extends Dialog {

    private String title;

    private String logTag = "DownloadingProgressDialog";

    private DownloadCancelListener cancelListener;

    private ProgressBar progressBar;
    private Activity activity;
    private ImageView closeButton;

    /**
     * primary constructor for DownloadingProgressDialog
     *
     * @param activity the reference to the context
     * @param title          the title which will be shown in the dialog
     */
    public DownloadingProgressDialog(Activity activity, String title, DownloadCancelListener cancelListener) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.cancelListener = cancelListener;
    }

    /**
     * method to update progress for the task
     *
     * @param progress the progess percentage for the task
     */
    public void setProgress(int progress) {
        try {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * method to intialise the ui components
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_image_pg_bar);
        // The window fills the screen and its background is made transparent, so the layout alone
        // draws what appears around the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView textView = (TextView) findViewById(R.id.txt_roung_pg_title);
        textView.setTypeface(WallpaperUtils.getMediumTypeface(activity));
        if (title != null) {
            textView.setText(title);
        }
        closeButton = (ImageView) findViewById(R.id.imgClose);
        int color = Color.parseColor("#424242");
        // The fixed dark grey is multiplied into the close icon's colours.
        closeButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        progressBar = (ProgressBar) findViewById(R.id.roung_pg_bar);
        // Close asks the listener to cancel and then dismisses the dialog. With no listener set,
        // tapping close does nothing and the dialog stays open.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancelRequested(true);
                    dismiss();
                }
            }
        });
    }

}

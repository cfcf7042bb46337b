package com.android.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.android.crash.ErrorReporter;

/**
 * A modal, non-cancelable spinner dialog: an indeterminate ProgressBar in one colour on a
 * transparent, title-less dialog.
 */
public class MaterialProgressDialog {

    private final Activity activity;
    private Dialog dialog;
    private ProgressBar progressBar;
    private int loaderColor = Color.parseColor("#424242");

    public MaterialProgressDialog(Activity activity) {
        this.activity = activity;
    }

    public void setLoaderColor(int color) {
        loaderColor = color;
    }

    /** Shows the dialog; does nothing when it is already showing or the activity is finishing. */
    public void show() {
        // Showing a dialog over a finishing or destroyed activity throws BadTokenException.
        // isDestroyed needs API 17.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Built once and reused by later calls.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressBar = new ProgressBar(activity);
            progressBar.setIndeterminate(true);
            dialog.setContentView(progressBar);
            // Neither back nor an outside tap closes the dialog; only dismiss() does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // The tint is set on every show, so a colour changed with setLoaderColor applies to the
        // next show.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(loaderColor));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Dismisses the dialog when it is showing. */
    public void dismiss() {
        // Dismissing after the activity's window is gone can throw; that is only logged.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}

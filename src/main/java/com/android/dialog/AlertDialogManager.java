/*
 * Shows one alert dialog at a time over an activity: each show method first calls dismissDialog to
 * drop the previous dialog, builds a new one, stores it in the shared dialog field, shows it and
 * then tints its buttons. The button handlers dismiss the dialog and then, depending on the
 * method, open a settings screen or a web link for a result, or finish the activity. Exceptions
 * raised inside the methods are caught and passed to ErrorReporter.logException rather than thrown
 * to the caller. showToast is a separate helper for short messages and does not use the dialog
 * field.
 */
package com.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.android.crash.AppConstants;
import com.android.crash.ErrorReporter;
import com.android.crash.ShareHelper;
import com.android.crash.WallpaperUtils;
import com.flowers.free.hd.wallpaper.R;

public class AlertDialogManager {
    /**
     * The one dialog this manager currently holds. Each show method sets it after calling
     * dismissDialog, and dismissDialog sets it back to null, so a new dialog replaces the old one
     * rather than stacking on top of it.
     */
    private AlertDialog dialog;

    public String logTag="AlertDialogManager";

    /**
     * Dismisses the dialog only if it is showing, then cancels it and drops the reference. With no
     * dialog held it does nothing, so every show method can call it first without checking.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Asks the user to allow a permission on this app's system details screen. The dialog is not
     * cancelable, so the user has to press one of the two buttons to close it.
     */
    public void showPermissionDialog(final Activity activity) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    WallpaperUtils.createDialogThemeWrapper(activity));
            // The message resource is used as a format string with the app name as its one
            // argument, so its placeholders must match a single string.
            builder.setMessage(String.format(
                    activity.getString(R.string.allow_permission_read_write),
                    activity.getString(R.string.app_name)));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_allow,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Intent myAppSettings = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package URI built from this app's package name makes the
                                // details screen open for this app rather than for some other one.
                                myAppSettings.setData(Uri.fromParts("package",
                                        activity.getPackageName(), null));
                                // The result comes back to the activity under
                                // AppConstants.requestCodeAppSettings, so the activity can check the
                                // permission again on return.
                                activity.startActivityForResult(myAppSettings,
                                        AppConstants.requestCodeAppSettings);
                            } catch (Exception ex) {
                                ErrorReporter.logException(ex);
                            }
                        }
                    });
            // Deny only closes the dialog. No request is started, so the activity gets no result
            // back.
            builder.setNegativeButton(R.string.btn_deny,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }
                    });
            dialog = builder.create();
            dialog.show();
            // The buttons are only created when the dialog is shown, so the colours are set after
            // show(); before that, getButton returns null.
            dialog.getButton(
                    android.content.DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(
                            activity.getResources().getColor(
                                    R.color.colorAccent));
            dialog.getButton(
                    android.content.DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(
                            activity.getResources().getColor(
                                    R.color.txt_light_gray));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

    }

    /**
     * updateMode set to 2 makes the update mandatory: either button closes the activity after the
     * dialog is dismissed; any other value leaves the activity open.
     */
    public void showUpdateApkDialog(final Activity activity, int updateMode,String url) {
        Log.e(logTag, "updateAPKDialog:----- ");
        try {
            // The parameters are copied into final locals so the anonymous click listeners below
            // can read them.
            final int mode=updateMode;
            final String link=url;
            dismissDialog();
            // Unlike the other dialogs, this one is themed with R.style.MyAlertDialogStyle on the
            // activity itself instead of through the theme wrapper.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
             builder.setTitle(R.string.app_update_title);
            builder.setMessage(R.string.app_update_msg);
            // Because the dialog is not cancelable, the back key does not close it. When
            // updateMode is 2, the user therefore has to leave through one of the buttons, and
            // both of them finish the activity.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_update,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // A non-empty link is opened with ACTION_VIEW under request code
                                // 108. A null or empty link falls back to ShareHelper.rateApp
                                // instead.
                                if(link!=null && link.length()>0){
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        activity.startActivityForResult(intent, 108);
                                    } catch (Exception eb) {
                                        ErrorReporter.logException(eb);
                                    }
                                }else{
                                    ShareHelper.rateApp(activity);
                                }

                                // The finish comes after the link or rating screen has been
                                // started, so that screen still opens while this activity closes.
                                if (mode == 2) {
                                    activity.finish();
                                }
                            } catch (Exception ex) {
                                Log.e(logTag, "onClick: cattttt"+ex.getMessage());
                                ErrorReporter.logException(ex);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (mode == 2) {
                                    activity.finish();
                                }
                            } catch (Exception ex) {
                                Log.e(logTag, "onClick: cattttt"+ex.getMessage());
                                ErrorReporter.logException(ex);
                            }
                        }
                    });
            dialog = builder.create();
            Log.e(logTag, "updateAPKDialog: show");
            dialog.show();
            dialog.getButton(
                    android.content.DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(
                            activity.getResources().getColor(
                                    R.color.colorAccent));
            dialog.getButton(
                    android.content.DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(
                            activity.getResources().getColor(
                                    R.color.txt_light_gray));
        } catch (Exception e) {
            Log.e(logTag, "updateAPKDialog: catch------" + e.getMessage());
            ErrorReporter.logException(e);
        }

    }

    /**
     * Points the user to the system Settings screen with the given title and message. Pressing
     * cancel finishes the activity; pressing Settings leaves it open.
     */
    public void showSettingsDialog(final Activity activity, String title,
                                   String msg) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    WallpaperUtils.createDialogThemeWrapper(activity));
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_settings,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent(
                                        Settings.ACTION_SETTINGS);
                                // The screen is started for a result under request code 111, so
                                // the activity's onActivityResult is called when the user returns
                                // from Settings.
                                activity.startActivityForResult(intent, 111);
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Cancel closes the activity as well as the dialog.
                                activity.finish();
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }
                    });
            dialog = builder.create();
            dialog.show();
            dialog.getButton(
                    android.content.DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(
                            activity.getResources().getColor(
                                    R.color.colorAccent));
            dialog.getButton(
                    android.content.DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(
                            activity.getResources().getColor(
                                    R.color.txt_light_gray));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Shows one message with a single OK button. The cancel flag decides whether the dialog can be
     * closed without pressing OK. The finish flag only takes effect when OK is pressed, so closing
     * the dialog any other way leaves the activity open.
     */
    public void showMessageDialog(final Activity activity, String msg,
                                  final boolean cancel, final boolean finish) {
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    WallpaperUtils.createDialogThemeWrapper(activity));
            builder.setMessage(msg);
            builder.setCancelable(cancel);
            builder.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (finish) {
                                    activity.finish();
                                }
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }
                    });
            dialog = builder.create();
            dialog.show();
            dialog.getButton(
                    android.content.DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(
                            activity.getResources().getColor(
                                    R.color.colorAccent));
            dialog.getButton(
                    android.content.DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(
                            activity.getResources().getColor(
                                    R.color.txt_light_gray));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Shows a short toast with the given text; any error is logged instead of thrown.
     */
    public void showToast(Context context, String messageToast) {
        try {
            Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

}

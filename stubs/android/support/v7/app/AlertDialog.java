// Stand-in for the support library's AlertDialog; not the real library. It wraps a framework
// AlertDialog built by the framework Builder. The short names are the ones the app calls.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class AlertDialog implements DialogInterface {

    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }

    // getButton
    public Button a(int which) {
        return dialog.getButton(which);
    }

    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder(Context context, int theme) {
            builder = new android.app.AlertDialog.Builder(context, theme);
        }

        // setTitle
        public Builder a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        // setTitle
        public Builder a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        // setMessage
        public Builder b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        // setMessage
        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        // setCancelable
        public Builder a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        // setPositiveButton
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        // setNegativeButton
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        // create
        public AlertDialog b() {
            return new AlertDialog(builder.create());
        }
    }
}

// Stand-in for the support library's ActionBar; not the real library. It wraps the framework
// ActionBar. The short names are the ones the app calls.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    // setTitle
    public void a(int resId) {
        actionBar.setTitle(resId);
    }

    // setDisplayHomeAsUpEnabled
    public void b(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    // setDisplayShowHomeEnabled
    public void c(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    // setHomeButtonEnabled
    public void a(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    // setBackgroundDrawable
    public void a(Drawable drawable) {
        actionBar.setBackgroundDrawable(drawable);
    }
}

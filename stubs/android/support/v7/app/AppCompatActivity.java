// Stand-in for the support library's AppCompatActivity; not the real library. The toolbar and
// action bar calls hand on to the framework Activity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    // Makes the toolbar this activity's action bar.
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // Null when the activity has no action bar.
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return null;
        }
        // New wrapper each call, unlike AppCompat.
        return new ActionBar(actionBar);
    }
}

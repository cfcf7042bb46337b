// Stand-in for the support library's FragmentActivity; not the real library. It is a plain
// framework Activity, since the app uses no fragments.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}

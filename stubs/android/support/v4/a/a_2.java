// Stand-in for the support library's context permission helper (ContextCompat); not the real
// library. The short name is the one the app calls.
package android.support.v4.a;

import android.content.Context;
import android.os.Process;

public class a_2 {

    // The permission check: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

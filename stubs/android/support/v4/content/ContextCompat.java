// Stand-in for the support library's context permission helper (ContextCompat); not the real
// library.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    // The permission check: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

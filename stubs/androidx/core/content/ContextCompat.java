// Stand-in for androidx.core: ContextCompat.checkSelfPermission, needed by the served PermissionsDispatcher 4.9.2 PermissionUtils.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // No null check, unlike the library, which throws IllegalArgumentException for a null
        // permission.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

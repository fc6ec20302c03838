// Stand-in for androidx.core's ContextCompat (Google's repository is not reachable here): hands on
// to the framework's own permission check.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23 here; androidx also works on older devices.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

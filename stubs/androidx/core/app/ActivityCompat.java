// Stand-in for AndroidX Core's ActivityCompat: only the two static permission calls the app uses,
// passed straight to the platform (runtime permissions exist from API 23; before that they are
// granted at install time).
package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ActivityCompat {

    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission);
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx core's ActivityCompat: the runtime permission request goes through the
 * activity, which receives the answer in onRequestPermissionsResult.
 */
public class ActivityCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

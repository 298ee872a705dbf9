/*
 * Requests, under one request code, only the runtime permissions the activity does not hold yet.
 */
package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that are not granted yet.
 */
public final class PermissionRequester {

    /**
     * With CAMERA granted and RECORD_AUDIO not, only RECORD_AUDIO is requested. If all are held,
     * or the array is empty, no dialog appears and no result callback follows.
     */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}

package logging;

import android.util.Log;

/**
 * Log lines of the install referrer lookup, all under one tag.
 */
public final class ReferrerLog {
    /**
     * One tag lets logcat filter every referrer line together.
     */
    private static final String TAG = "InstallReferrer";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}

package androidx.fragment.app;

/**
 * Joins strings, such as a timestamp and the ".jpg" extension.
 */
public final class z_2 {
    public static String b(String first, String second) {
        return first + second;
    }
}

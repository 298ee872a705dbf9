/*
 * Fail-fast null guards: each method returns quietly for a non-null value and throws
 * NullPointerException for null.
 */
package checks;

/**
 * Null checks that throw NullPointerException when the value is null.
 */
public final class Checks {
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Builds the message from the name, so a null "text" gives "text must not be null".
     * checkNotNull throws with no message.
     */
    public static void checkNotNullExpressionValue(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}

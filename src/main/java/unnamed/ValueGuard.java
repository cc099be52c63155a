/*
 * Checks that a required value is present, throwing IllegalStateException when it is null.
 */
package unnamed;

public final class ValueGuard {

    private ValueGuard() {
    }

    public static void check(final Object value) {
        if (value == null) {
            throw new IllegalStateException("Required value was null.");
        }
    }
}

/*
 * Fails with a message by throwing IllegalStateException.
 */
package unnamed;

public final class Errors {

    private Errors() {
    }

    public static void fail(final String message) {
        throw new IllegalStateException(message);
    }
}

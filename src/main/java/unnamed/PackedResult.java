/*
 * A result packed into a long. box wraps a packed value in an object, and Companion gives the
 * default packed value, zero.
 */
package unnamed;

public final class PackedResult {

    public static final Companion Companion = new Companion();

    private final long value;

    private PackedResult(final long value) {
        this.value = value;
    }

    public static PackedResult box(final long value) {
        return new PackedResult(value);
    }

    public static final class Companion {

        private Companion() {
        }

        public long defaultValue() {
            return 0L;
        }
    }
}

/*
 * A time offset packed into a long; Companion gives its default, zero.
 */
package unnamed;

public final class PackedOffset {

    public static final Companion Companion = new Companion();

    private PackedOffset() {
    }

    public static final class Companion {

        private Companion() {
        }

        public long defaultValue() {
            return 0L;
        }
    }
}

/*
 * Offers delay and time lookups as default methods that ignore their arguments: the delays return
 * a boxed PackedResult default, and the time getters return PackedOffset's default.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface DelayProvider {
    default Object delay(long ms, Continuation cont) {
        return DelayProvider.delayDefault(this, ms, cont);
    }

    default long getDelayedTime(long millis, long count, int unused) {
        return PackedOffset.Companion.defaultValue();
    }

    default Object delayRange(long min, long max, Continuation cont) {
        return DelayProvider.delayRangeDefault(this, min, max, cont);
    }

    default long getTimeFor(long count, int unused) {
        return PackedOffset.Companion.defaultValue();
    }

    /**
     * Static helpers let the default methods share one body; ms and cont are not read.
     */
    static Object delayDefault(DelayProvider delays, long count, Continuation cont) {
        return PackedResult.box(PackedResult.Companion.defaultValue());
    }

    static Object delayRangeDefault(DelayProvider delays, long min, long max, Continuation cont) {
        return PackedResult.box(PackedResult.Companion.defaultValue());
    }
}

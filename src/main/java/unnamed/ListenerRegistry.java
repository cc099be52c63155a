/*
 * Keeps listeners in an insertion-ordered map; requireListener looks one up by int id and passes
 * it to ValueGuard.check.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ListenerRegistry {

    private final Map listeners = new LinkedHashMap<>();

    public final Map getListeners() {
        return listeners;
    }

    public final ListenerResult requireListener(final int id, final String s) {
        // The int key is autoboxed to Integer, so entries must be stored under Integer keys to be
        // found.
        final Object listener = this.listeners.get(id);
        ValueGuard.check(listener);
        return null;
    }
}

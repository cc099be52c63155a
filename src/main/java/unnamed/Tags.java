/*
 * Wraps a Map of tags in a value object whose equality, hash code and string form all come from
 * the map. Instances come from the shared EMPTY or from fromMap, which passes its input through
 * MapsKt.toMap before wrapping it.
 */
package unnamed;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Tags {

    public static final Companion Companion = new Companion(null);

    public static final Tags EMPTY = new Tags(MapsKt.emptyMap());

    private final Map tags;

    private Tags(final Map tags) {
        this.tags = tags;
    }

    public final Map getTags() {
        return this.tags;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof Tags && Intrinsics.areEqual(this.tags, ((Tags) o).tags));
    }

    @Override
    public int hashCode() {
        return this.tags.hashCode();
    }

    @Override
    public String toString() {
        return "Tags(tags=" + this.tags + ')';
    }

    /**
     * The marker is ignored; it only makes this constructor public for Companion.
     */
    public Tags(final Map map, final DefaultConstructorMarker marker) {
        this(map);
    }

    public static final class Companion {

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final Tags fromMap(final Map map) {
            // The copier runs on every call, so two calls with the same map give equal but
            // distinct Tags.
            return new Tags(MapsKt.toMap(map), null);
        }
    }
}

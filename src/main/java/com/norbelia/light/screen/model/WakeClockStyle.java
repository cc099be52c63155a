/*
 * Two clock styles, each with a numeric id. The companion maps a stored id back to a style,
 * falling back to ANALOG when no style carries that id.
 */
package com.norbelia.light.screen.model;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum WakeClockStyle {
    ANALOG(0),
    DIGITAL(1);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final int id;

    WakeClockStyle(int id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getId() {
        return this.id;
    }

    public static final class Companion {
        /**
         * Delegates to the private constructor; the static Companion field is built through this
         * overload with a null marker.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Scans the entries in declaration order and stops at the first matching id. So fromId(1)
         * gives DIGITAL, while fromId(5) or fromId(-1) finds nothing and yields ANALOG.
         */
        public final WakeClockStyle fromId(int id) {
            Object obj;
            Iterator it = WakeClockStyle.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                if (((WakeClockStyle) obj).getId() == id) {
                    break;
                }
            }
            WakeClockStyle style = (WakeClockStyle) obj;
            return style == null ? WakeClockStyle.ANALOG : style;
        }

        private Companion() {
        }
    }
}

/*
 * A mutable holder for one time value in milliseconds.
 */
package unnamed;

public final class TimeHolder {

    public long timeMillis;
}

/*
 * A single-method test that answers true or false for any object.
 */
package unnamed;

public interface Matcher {
    boolean apply(Object arg);
}

/*
 * What ListenerRegistry.requireListener returns.
 */
package unnamed;

public interface ListenerResult {
}

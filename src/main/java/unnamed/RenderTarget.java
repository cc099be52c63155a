/*
 * Where a Renderer draws.
 */
package unnamed;

public interface RenderTarget {
}

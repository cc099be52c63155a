/*
 * The context a Renderer draws with.
 */
package unnamed;

public interface RenderContext {
}

/*
 * Renders into a RenderTarget with a RenderContext and integer flags.
 */
package unnamed;

public interface Renderer {
    void render(final RenderTarget target, final RenderContext context, final int flags);
}

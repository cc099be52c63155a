/*
 * Looks up the name of the module a frame's class lies in. Class.getModule is called by reflection
 * because Android has no module API; there, and for the unnamed module, lookup gives null.
 */
package unnamed;

public final class ModuleNames {

    public static final ModuleNames INSTANCE = new ModuleNames();

    private ModuleNames() {
    }

    public String lookup(final ContinuationFrame frame) {
        try {
            final Object module = Class.class.getMethod("getModule").invoke(frame.getClass());
            final Object name = module.getClass().getMethod("getName").invoke(module);
            return (name instanceof String) ? (String) name : null;
        } catch (Exception ex) {
            return null;
        }
    }
}

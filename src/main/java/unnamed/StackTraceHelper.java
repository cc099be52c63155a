/*
 * Builds a StackTraceElement for a ContinuationFrame from the DebugInfo annotation on its class,
 * using the frame's private label field, read by reflection, as an index into the annotation's
 * lineNumbers.
 */
package unnamed;

import java.lang.reflect.Field;

public abstract class StackTraceHelper {

    private static final DebugInfo getDebugInfo(final ContinuationFrame frame) {
        return frame.getClass().getAnnotation(DebugInfo.class);
    }

    // returns the frame's "label" field minus one, or -1 when it cannot be read
    private static final int getLabel(final ContinuationFrame frame) {
        try {
            final Field declaredField = frame.getClass().getDeclaredField("label");
            declaredField.setAccessible(true);
            final Object value = declaredField.get(frame);
            // A null or non-Integer value counts as 0, which gives -1.
            final Integer label = (value instanceof Integer) ? ((Integer) value) : null;
            return (label != null ? label : 0) - 1;
        } catch (Exception ex) {
            return -1;
        }
    }

    public static final StackTraceElement getStackTraceElement(final ContinuationFrame frame) {
        final DebugInfo debugInfo = getDebugInfo(frame);
        if (debugInfo == null) {
            return null;
        }
        // Versions below 1 are not read and yield null.
        if (debugInfo.version() < 1) {
            return null;
        }
        final int label = getLabel(frame);
        int lineNumber;
        // A negative label leaves the line number at -1, which StackTraceElement treats as
        // unavailable.
        if (label < 0) {
            lineNumber = -1;
        } else {
            lineNumber = debugInfo.lineNumbers()[label];
        }
        final String moduleName = ModuleNames.INSTANCE.lookup(frame);
        // Module "app" and class "a.B" give "app/a.B"; without a module the class name stands
        // alone.
        final String className = (moduleName == null) ? debugInfo.className() : (moduleName + '/' + debugInfo.className());
        return new StackTraceElement(className, debugInfo.methodName(), debugInfo.fileName(), lineNumber);
    }
}

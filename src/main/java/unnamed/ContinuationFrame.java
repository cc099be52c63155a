/*
 * Base class of the frames StackTraceHelper reads; each subclass keeps its own private label field
 * and carries a DebugInfo annotation.
 */
package unnamed;

public abstract class ContinuationFrame {
}

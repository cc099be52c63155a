/*
 * Debug data kept on a ContinuationFrame class at run time: a format version, the line number for
 * each label, and the class, method and file names to show in a stack trace.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DebugInfo {

    int version();

    int[] lineNumbers();

    String className();

    String methodName();

    String fileName();
}

/*
 * Base class of tasks such as TimedTask.
 */
package unnamed;

public abstract class BaseTask {
}

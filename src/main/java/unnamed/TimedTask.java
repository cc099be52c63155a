/*
 * A BaseTask carrying a public count and timestamp; subclasses implement run.
 */
package unnamed;

public abstract class TimedTask extends BaseTask {

    public interface Callback {

        void onComplete(final TimedTask task);
    }

    public int count;

    public long timestamp;

    public abstract void run();
}

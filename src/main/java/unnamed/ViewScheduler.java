/*
 * Runs a runnable on a view's next animation frame, at once or after a delay in milliseconds.
 */
package unnamed;

import android.view.View;

public final class ViewScheduler {

    private ViewScheduler() {
    }

    public static void post(final View view, final Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    public static void postDelayed(final View view, final Runnable runnable, final long delay) {
        view.postOnAnimationDelayed(runnable, delay);
    }
}

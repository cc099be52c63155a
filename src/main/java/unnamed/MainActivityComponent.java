/*
 * Injects MainActivity; AppComponent implements it.
 */
package unnamed;

import com.norbelia.light.screen.activity.MainActivity;

public interface MainActivityComponent {
    void injectMainActivity(MainActivity activity);
}

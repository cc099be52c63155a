/*
 * The application's base: it owns the app's one component and creates it when first asked, where a
 * generated Hilt application base would stand.
 */
package unnamed;

import android.app.Application;

import dagger.hilt.internal.GeneratedComponentManager;

public abstract class InjectableMyApp extends Application implements GeneratedComponentManager<Object> {
    private AppComponent component;

    @Override
    public final Object generatedComponent() {
        if (component == null) {
            component = new AppComponent(this);
        }
        return component;
    }
}

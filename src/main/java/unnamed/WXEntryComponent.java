/*
 * Injects WXEntryActivity; AppComponent implements it.
 */
package unnamed;

import com.norbelia.light.screen.wxapi.WXEntryActivity;

public interface WXEntryComponent {
    void injectWXEntryActivity(WXEntryActivity activity);
}

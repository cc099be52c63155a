/*
 * Injects WXPayEntryActivity; AppComponent implements it.
 */
package unnamed;

import com.norbelia.light.screen.wxapi.WXPayEntryActivity;

public interface WXPayComponent {
    void injectWXPayActivity(WXPayEntryActivity activity);
}

/*
 * The app's single component: it holds the one PostureReportStore and injects the activities. None
 * of them declares an injected field, so each inject has nothing to set.
 */
package unnamed;

import android.content.Context;

import com.norbelia.light.screen.activity.MainActivity;
import com.norbelia.light.screen.wxapi.WXEntryActivity;
import com.norbelia.light.screen.wxapi.WXPayEntryActivity;

public final class AppComponent implements MainActivityComponent, WXEntryComponent, WXPayComponent {
    private final PostureReportStore postureReportStore;

    public AppComponent(Context context) {
        this.postureReportStore = new PostureReportStore(context);
    }

    public PostureReportStore getPostureReportStore() {
        return postureReportStore;
    }

    @Override
    public void injectMainActivity(MainActivity activity) {
    }

    @Override
    public void injectWXEntryActivity(WXEntryActivity activity) {
    }

    @Override
    public void injectWXPayActivity(WXPayEntryActivity activity) {
    }
}

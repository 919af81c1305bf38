// Stand-in for the ad SDK's popup ad of one position: showing it plays the full-screen
// placeholder ad (AdSourceCache) over the attached activity.
package unnamed;

import android.app.Activity;

import com.calrero.ads.AdCache;
import com.calrero.ads.Style;

public class AdView {

    private final int position;
    private Activity activity;
    private AdCache shown;

    AdView(int position) {
        this.position = position;
    }

    public AdView attach(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void show() {
        shown = RewardManager.load(Style.interstitial, position, activity);
        shown.show();
    }

    void close() {
        if (shown != null) {
            shown.close();
        }
    }
}

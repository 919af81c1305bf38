// Stand-in for the ad SDK's placement router: a placement's ad is the full-screen placeholder ad
// (AdSourceCache); the callback hears when it closes, unrewarded, as a full-screen ad gives none.
package unnamed;

import android.app.Activity;

import com.calrero.ads.AdCache;
import com.calrero.ads.AdListener;
import com.calrero.ads.AdLog;
import com.calrero.ads.Style;

public class AdRouter {

    private static final AdRouter instance = new AdRouter();

    public interface Callback {
        void onResult(boolean rewarded);
    }

    public static AdRouter getInstance() {
        return instance;
    }

    public void route(Activity activity, String placement, Callback callback) {
        AdLog.log("route " + placement);
        AdCache ad = RewardManager.load(Style.interstitial, RewardManager.POSITION_FULL_SCREEN,
                activity);
        ad.getCacheSource().setListener(new AdListener() {
            @Override
            public void onAdClosed(AdCache cache) {
                callback.onResult(false);
            }
        });
        ad.show();
    }
}

// Stand-in for the ad SDK's splash: while the game loads it shows nothing of its own; with the ad
// on, the full-screen placeholder ad (AdSourceCache) plays over the activity until the loading
// ends or its time is up.
package unnamed;

import android.app.Activity;

import com.calrero.ads.AdCache;
import com.calrero.ads.Style;

public class SplashHelper {

    private static final int POSITION_SPLASH = 4;

    /** The splash's events; none is needed here. */
    public interface Callback {
    }

    private final Activity activity;
    private Callback callback;
    private boolean showAd;
    private AdCache ad;

    public SplashHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void start() {
        if (showAd) {
            ad = RewardManager.load(Style.interstitial, POSITION_SPLASH, activity);
            ad.show();
        }
    }

    public void finish() {
        if (ad != null) {
            ad.close();
            ad = null;
        }
    }

    public void destroy() {
        finish();
        callback = null;
    }
}

// Stand-in for the ad SDK's launcher: a rewarded video is the rewarded placeholder ad
// (AdSourceCache), whose listener hears start, completion and reward, then close; a slot's ad is
// its registered popup ad (AdRegistry).
package unnamed;

import android.app.Activity;

import com.calrero.ads.AdCache;
import com.calrero.ads.AdListener;
import com.calrero.ads.AdLog;
import com.calrero.ads.Style;

public class AdLauncher {

    public static void showVideo(int position, Activity activity, AdListener listener,
                                 RequestParams params) {
        AdLog.log("video at " + position + " " + params);
        AdCache ad = RewardManager.load(Style.reward_video, position, activity);
        ad.getCacheSource().setListener(listener);
        ad.show();
    }

    public static void show(int slotId, Activity activity, RequestParams params) {
        AdLog.log("slot " + slotId + " " + params);
        AdRegistry.getInstance().getAd(slotId).attach(activity).show();
    }
}

// Stand-in for the ad SDK's banner: the banner placeholder ad (AdSourceCache, through
// RewardManager) in a strip along the bottom of the activity, raised by the position the game
// gives, in pixels above the bottom edge.
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rallevik.cash.utils.DensityUtils;

public class BannerHelper {

    private static final String TAG = "banner";

    public static void init(Activity activity) {
        if (strip(activity) != null) {
            return;
        }
        FrameLayout strip = new FrameLayout(activity);
        strip.setTag(TAG);
        activity.addContentView(strip, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 50),
                Gravity.BOTTOM));
        RewardProvider.getRewardManager().loadBanner(activity, strip, null);
    }

    public static void setPosition(Activity activity, int position) {
        strip(activity).setTranslationY(-position);
    }

    private static View strip(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(TAG);
    }
}

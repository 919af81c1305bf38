/*
 * Keeps one cached ad per kind (rewarded video, full screen, banner) and loads a fresh one when
 * the cached ad is missing or invalid. The prepare methods fill a cache with no activity. The show
 * methods take the cached ad, attach the activity, clear the field and show the ad, so each loaded
 * ad is shown here at most once. Shown banners are tracked per container so a later call can close
 * them.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.calrero.ads.AdCache;
import com.calrero.ads.AdListener;
import com.calrero.ads.AdLog;
import com.calrero.ads.Style;
import com.calrero.fwk.utils.AppContext;
import com.calrero.fwk.utils.PrefStore;
import com.calrero.fwk.utils.PrefStoreProvider;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The reward dialogs' cash, ads and full-screen pacing. Cash and level are CashManager's. The
 * red packets shown and the count at the last full-screen ad persist in the "reward_manager"
 * preferences; the threshold, interval (adFF) and ad switch come from the "ad_config" AppConfig
 * value. Ads are loaded through AdCache, ahead of time by the prepare methods.
 */
public class RewardManager {

    private static final String APP_CODE = "block_puzzle";
    /**
     * The position number passed to AdCache.load; each ad kind has its own.
     */
    private static final int POSITION_VIDEO = 1;
    static final int POSITION_FULL_SCREEN = 2;
    private static final int POSITION_BANNER = 3;
    private static final String KEY_RED_PKG_COUNT = "red_pkg_count";
    private static final String KEY_LAST_TRIGGER = "last_trigger_count";

    private AdCache video;
    /**
     * The rewarded ad currently playing, kept so reset can detach its listener.
     */
    private AdCache playing;
    private AdCache fullScreen;
    private AdCache banner;
    /**
     * Weak keys: a container that is otherwise unreachable drops out of the map even if
     * removeBanner is never called.
     */
    private final Map<ViewGroup, AdCache> shownBanners = new WeakHashMap<>();
    /**
     * Held in memory only: a new instance starts at 0, unlike the counts kept in preferences.
     */
    private int currentTrigger;

    /**
     * Package-private: the one instance comes from RewardProvider.
     */
    RewardManager() {
    }

    private PrefStore store() {
        // Looks the store up on every call instead of keeping it.
        return PrefStoreProvider.get(AppContext.get(), "reward_manager");
    }

    /** The rewarded ad of the last dialog reports to no listener any more. */
    public void reset() {
        if (playing != null) {
            playing.getCacheSource().setListener(null);
            playing = null;
        }
    }

    /** Counts the red packet about to be shown, so the counts read next are current. */
    public void refresh() {
        // Example: a stored 4 becomes 5; an empty store reads 0 and writes 1.
        store().putInt(KEY_RED_PKG_COUNT, getRedPkgCount() + 1);
    }

    public int getRedPkgCount() {
        return store().getInt(KEY_RED_PKG_COUNT, 0);
    }

    /** The red-packet count when a full-screen ad last played. */
    public int getLastTriggerCount() {
        return store().getInt(KEY_LAST_TRIGGER, 0);
    }

    public AdConfig getAdConfig() {
        return AppConfig.getInstance().get("ad_config", AdConfig.class);
    }

    public int getTriggerThreshold() {
        // Reads AppConfig again on every call.
        return getAdConfig().getTriggerThreshold();
    }

    /** The red-packet count a full-screen ad was last armed at, 0 before any. */
    public int getCurrentTrigger() {
        return currentTrigger;
    }

    /** Arms a full-screen ad: records the count and loads the ad ahead. */
    public void triggerFullScreen(Activity activity) {
        currentTrigger = getRedPkgCount();
        // Reuses the prepared full-screen ad if it is still valid, now bound to this activity.
        fullScreen = take(fullScreen, Style.interstitial, POSITION_FULL_SCREEN, activity);
    }

    public void prepareFullScreen() {
        // Loads without an activity; take attaches one when the ad is later reused.
        fullScreen = take(fullScreen, Style.interstitial, POSITION_FULL_SCREEN, null);
    }

    public void showFullScreenAd(Activity activity, RequestParams params) {
        AdLog.log("full screen " + params);
        AdCache ad = take(fullScreen, Style.interstitial, POSITION_FULL_SCREEN, activity);
        // Clearing the field makes the next prepare or show load a new ad instead of reusing the
        // shown one.
        fullScreen = null;
        ad.show();
        // Stores the current red-packet count: with a count of 7, getLastTriggerCount reads 7
        // until the next full-screen ad.
        store().putInt(KEY_LAST_TRIGGER, getRedPkgCount());
    }

    public long getCashBalance() {
        return CashManager.getInstance().getCash();
    }

    public int getLevel() {
        return CashManager.getInstance().getLevel();
    }

    public void addReward(long raw) {
        CashManager.getInstance().addCash(raw);
    }

    public void prepareAd(Activity activity) {
        video = take(video, Style.reward_video, POSITION_VIDEO, activity);
    }

    /** Plays the rewarded ad; the listener hears its start, completion and close. */
    public void loadAndPlayAd(Activity activity, AdListener listener, RequestParams params) {
        AdLog.log("rewarded video " + params);
        playing = take(video, Style.reward_video, POSITION_VIDEO, activity);
        // Cleared, so the next prepare or play loads afresh; playing keeps the ad so reset can
        // detach its listener.
        video = null;
        // The listener is attached before show.
        playing.getCacheSource().setListener(listener);
        playing.show();
    }

    public void prepareBanner() {
        banner = take(banner, Style.banner, POSITION_BANNER, null);
    }

    /** Puts a banner into the container. The activity may be null. */
    public void loadBanner(Activity activity, ViewGroup container, RequestParams params) {
        AdLog.log("banner " + params);
        AdCache ad = take(banner, Style.banner, POSITION_BANNER, activity);
        banner = null;
        // Must come before renderInto: removeBanner empties the container, which would also drop
        // the new banner's views.
        removeBanner(container);
        ad.renderInto(container, 0);
        ad.show();
        // Remembered so removeBanner can later close this ad.
        shownBanners.put(container, ad);
    }

    public void showBanner(Activity activity, ViewGroup container, RequestParams params) {
        // Same as loadBanner.
        loadBanner(activity, container, params);
    }

    public void removeBanner(ViewGroup container) {
        AdCache ad = shownBanners.remove(container);
        if (ad != null) {
            ad.close();
        }
        // Views are cleared even when no banner was tracked for this container.
        container.removeAllViews();
    }

    /** The loaded ad while it is valid, else a newly loaded one, for the activity given. */
    private AdCache take(AdCache loaded, Style style, int position, Activity activity) {
        if (loaded != null && loaded.isValid()) {
            // On reuse, setActivity is called even with null, as the prepare methods pass.
            loaded.getOrder().setActivity(activity);
            return loaded;
        }
        return load(style, position, activity);
    }

    /** A newly loaded ad of the style at the position, for the activity given. */
    static AdCache load(Style style, int position, Activity activity) {
        // Builds the order, slot and cache in one chain.
        AdCache ad = new AdCache(new AdSlot(new AdOrder(style)));
        ad.load(activity, position, APP_CODE, position, 0, position, 0,
                (source, cache) -> ad.init(source, cache, position));
        return ad;
    }
}

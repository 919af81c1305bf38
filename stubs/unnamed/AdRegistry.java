// Stand-in for the ad SDK's registry of ad positions: one AdView per position, made when first
// asked for; unregistering a position closes its ad and drops it.
package unnamed;

import com.calrero.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

public class AdRegistry {

    private static final AdRegistry instance = new AdRegistry();

    private final Map<Integer, AdView> ads = new HashMap<>();

    public static AdRegistry getInstance() {
        return instance;
    }

    public AdView getAd(int position) {
        return ads.computeIfAbsent(position, AdView::new);
    }

    public void unregister(int position, AdListener listener) {
        AdView ad = ads.remove(position);
        if (ad != null) {
            ad.close();
        }
    }
}

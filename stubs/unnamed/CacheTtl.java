// Stand-in for the ad SDK's cache lifetimes: the milliseconds a loaded source stays valid, per
// source key, from the "cache_ttl" value AppConfig serves (0 for a key it does not name).
package unnamed;

import org.json.JSONObject;

public class CacheTtl {

    public static long getTtl(String sourceKey) {
        return AppConfig.getInstance().get("cache_ttl", JSONObject.class).optLong(sourceKey);
    }
}

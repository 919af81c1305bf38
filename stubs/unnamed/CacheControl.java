// Stand-in for the ad SDK's cache control, built from the "cache_ctrl" value AppConfig serves:
// whether an ad cache is spent once shown.
package unnamed;

import org.json.JSONObject;

public class CacheControl {

    private final JSONObject values;

    public CacheControl(JSONObject values) {
        this.values = values;
    }

    public boolean shouldInvalidate() {
        return values.optBoolean("invalidate_on_show");
    }
}

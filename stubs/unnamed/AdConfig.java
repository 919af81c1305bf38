// Stand-in for the ad SDK's pacing config, built from the "ad_config" value AppConfig serves: the
// ad switch, the red-packet count at which full-screen ads start and the interval (adFF) after it.
package unnamed;

import org.json.JSONObject;

public class AdConfig {

    private final JSONObject values;

    public AdConfig(JSONObject values) {
        this.values = values;
    }

    public boolean isAdEnabled() {
        return values.optBoolean("ad_switch");
    }

    public int getTriggerThreshold() {
        return values.optInt("threshold");
    }

    public int getTriggerInterval() {
        return values.optInt("adFF");
    }
}

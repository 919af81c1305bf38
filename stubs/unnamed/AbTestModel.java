// Stand-in for the AB-config SDK's test model of one serve, built from its object in AppConfig's
// "ab" config: the variant (group) assigned, the switch value and the payload.
package unnamed;

import org.json.JSONObject;

public class AbTestModel {

    private final JSONObject values;

    public AbTestModel(JSONObject values) {
        this.values = values;
    }

    /** A model is valid once a variant is assigned. */
    public boolean isValid() {
        return values.has("variant");
    }

    public int getVariant() {
        return values.optInt("variant");
    }

    public int getSwitchValue() {
        return values.optInt("switch");
    }

    /** The served object itself, null when there is none. */
    public JSONObject getPayload() {
        return values.optJSONObject("payload");
    }
}

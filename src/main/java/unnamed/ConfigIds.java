/*
 * Names the serve ids and link keys used with AppConfig, and reads the app's link map. The map
 * falls back to an empty JSONObject, so callers can read keys from it without checking for null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * The AB serves this app reads from AppConfig, by serve id, and the keys of its links.
 */
public class ConfigIds {

    public interface ServeId {
        /** Intercept switches in its payload; its variant 1 turns the red packets on. */
        int INTERCEPT = 1001;
        /** Its switch value 1 turns cash on. */
        int CASH_SWITCH = 1002;
        /** The daily free times in its payload. */
        int FREE_TIMES = 1003;
        int AB_997 = 997;
        int AB_998 = 998;
    }

    public interface UrlKey {
        String STORE = "store";
        String SECONDARY = "secondary";
    }

    /** The app's links, the "urls" config; empty when none is configured. */
    public static JSONObject getUrlConfig(Context context) {
        // The context argument is not used; the value comes from the AppConfig singleton.
        JSONObject urls = AppConfig.getInstance().get("urls", JSONObject.class);
        return urls != null ? urls : new JSONObject();
    }
}

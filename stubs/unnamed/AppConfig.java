// Stand-in for the remote/AB config server: serves the values of config/app_config.json, shipped
// in the app's assets (src/main/assets). The AB tests are its "ab" object, one model per serve id: variant, switch, payload.
package unnamed;

import com.calrero.fwk.utils.AppContext;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AppConfig {

    private static AppConfig instance;

    private final JSONObject values;

    private AppConfig() {
        try (InputStream in = AppContext.get().getAssets().open("config/app_config.json")) {
            values = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read config/app_config.json", e);
        }
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The value under key as the type, built from its JSON object when it is not one; null when
     * the key is not configured.
     */
    public <T> T get(String key, Class<T> type) {
        return as(values.opt(key), type, key);
    }

    /** Whether ad caches time by the wall clock rather than by the time since boot. */
    public boolean useSystemTime() {
        return values.optBoolean("use_system_time");
    }

    /** The serve id when the "ab" config serves that AB test, else 0 (none). */
    public int getServeId(int serveId) {
        return serve(serveId) != null ? serveId : 0;
    }

    /**
     * With now, the callback hears at once that the serve's values are there. No later answer
     * comes from a file, so no callback is kept.
     */
    public void registerCallback(int serveId, InterceptCallback callback, boolean now) {
        if (now) {
            callback.onResult(serveId, true);
        }
    }

    /** Nothing is kept to drop: see registerCallback. */
    public void unregisterCallback(int serveId, InterceptCallback callback) {
    }

    /** The serve's AB model as the type, null when it is not served. */
    public <T> T getModel(int serveId, Class<T> type) {
        return as(serve(serveId), type, "ab " + serveId);
    }

    /** The serve's config: its model's payload, null when it is not served. */
    public JSONObject getConfig(int serveId) {
        JSONObject model = serve(serveId);
        return model != null ? model.optJSONObject("payload") : null;
    }

    private JSONObject serve(int serveId) {
        return values.optJSONObject("ab").optJSONObject(String.valueOf(serveId));
    }

    private static <T> T as(Object value, Class<T> type, String key) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            return type.getConstructor(JSONObject.class).newInstance(value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Config " + key + " is no " + type.getSimpleName(), e);
        }
    }
}

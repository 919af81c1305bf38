// Stand-in for the remote/AB config server: serves the values of config/app_config.json (shipped
// in src/main/assets), read from the class path, where src/main/assets is in the tests and on the
// desktop.
package unnamed;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AppConfig {

    private static AppConfig instance;

    private final JSONObject values;

    private AppConfig() {
        try (InputStream in = AppConfig.class.getResourceAsStream("/config/app_config.json")) {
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
        Object value = values.opt(key);
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            return type.getConstructor(JSONObject.class).newInstance(value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Config " + key + " is no " + type.getSimpleName(), e);
        }
    }

    /** Whether ad caches time by the wall clock rather than by the time since boot. */
    public boolean useSystemTime() {
        return values.optBoolean("use_system_time");
    }
}

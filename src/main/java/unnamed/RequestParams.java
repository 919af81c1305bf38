/*
 * Mutable holder of an ad request's type, tag and ordered string parameters, built through
 * Builder. Builder writes into one instance and build returns that same instance. Setting values
 * on a builder after build therefore changes the request already built.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of an ad request: its type ("2", "5", "A", "C"), its tag (the placement) and named
 * parameters such as g_level, current_cash and current_coin.
 */
public class RequestParams {

    private String type;
    private String tag;
    /**
     * Insertion order lets toString list parameters as they were put.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    /** Sets one parameter of this request in place. */
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /** A copy of this request with another type; this request keeps its own. */
    public RequestParams withType(String type) {
        // Goes through the copying Builder, so the copy gets its own map holding the same strings.
        return new Builder(this).setType(type).build();
    }

    @Override
    public String toString() {
        // Example: type 2, tag home and g_level 5 print as: type=2, tag=home, {g_level=5}.
        return "type=" + type + ", tag=" + tag + ", " + params;
    }

    public static class Builder {

        private final RequestParams request = new RequestParams();

        public Builder() {
        }

        /** Starts from a copy of base; null starts empty. */
        public Builder(RequestParams base) {
            if (base != null) {
                request.type = base.type;
                request.tag = base.tag;
                // putAll copies the entries into this request's own map, so later puts on either
                // request leave the other alone.
                request.params.putAll(base.params);
            }
        }

        public Builder setType(String type) {
            request.type = type;
            return this;
        }

        public Builder setTag(String tag) {
            request.tag = tag;
            return this;
        }

        public Builder put(String key, String value) {
            request.putParam(key, value);
            return this;
        }

        public Builder addParam(String key, String value) {
            // Same as put.
            return put(key, value);
        }

        public RequestParams build() {
            return request;
        }
    }
}

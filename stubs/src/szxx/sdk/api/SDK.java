// Stand-in for the signing SDK's service lookup; the one service asked for, JsonApi, writes maps as JSON with org.json.
package szxx.sdk.api;

import org.json.JSONObject;

import java.util.Map;

import szxx.sdk.api.inner.JsonApi;

public class SDK {
    private static final JsonApi JSON = new JsonApi() {
        @Override
        public String map2Json(Map<String, Object> map) {
            return new JSONObject(map).toString();
        }
    };

    public static <T> T instance(Class<T> api) {
        if (api == JsonApi.class) return api.cast(JSON);
        throw new IllegalArgumentException("no such SDK service: " + api.getName());
    }
}

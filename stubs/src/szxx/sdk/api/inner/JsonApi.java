// Stand-in for the signing SDK's JSON helper.
package szxx.sdk.api.inner;

import java.util.Map;

public interface JsonApi {
    String map2Json(Map<String, Object> map);
}

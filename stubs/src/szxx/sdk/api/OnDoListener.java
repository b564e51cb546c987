// Stand-in for the signing SDK's result listener.
package szxx.sdk.api;

import java.util.Map;

public interface OnDoListener {
    void doListener(Map<String, Object> result);
}

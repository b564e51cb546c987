// Stand-in for China Unicom one-key login's login-page listener.
package com.sdk.base.api;

import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiHandler;

public interface UiOauthListener {
    void onFailed(OauthResultMode result, UiHandler handler);

    void onSuccess(OauthResultMode result, UiHandler handler);
}

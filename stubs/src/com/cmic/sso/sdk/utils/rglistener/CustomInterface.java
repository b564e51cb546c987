// Stand-in for China Mobile one-key login's custom-view click callback.
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}

// Stand-in for the carrier SDK's resource lookup: the app's resource id for a type and name (0 if none).
package com.sdk.base.framework.utils.resource;

import android.content.Context;

public class ResourceUtil {
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

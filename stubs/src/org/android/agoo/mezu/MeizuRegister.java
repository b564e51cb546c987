// Stand-in for Umeng push's Meizu channel: no vendor push here, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appKey, String appId) {
    }
}

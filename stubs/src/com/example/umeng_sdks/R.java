// Stand-in for the share module's (com.example.umeng_sdks) R class: library resources share the app's resource table, so each id is the app's id of that name (0 if none).
package com.example.umeng_sdks;

public final class R {
    static int res(String type, String name) {
        try {
            return Class.forName("com.privetor.activity.R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    public static final class style {
        public static final int common_dialog = res("style", "common_dialog");
    }
}

// Stand-in for the GDT ads SDK's (com.qq.e) R class: library resources share the app's resource table, so each id is the app's id of that name (0 if none).
package com.qq.e;

public final class R {
    static int res(String type, String name) {
        try {
            return Class.forName("com.privetor.activity.R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    public static final class string {
        public static final int app_name = res("string", "app_name");
    }
}

// Stand-in for the carrier login SDK's (com.sdk) R class: library resources share the app's resource table, so each id is the app's id of that name (0 if none).
package com.sdk;

public final class R {
    static int res(String type, String name) {
        try {
            return Class.forName("com.privetor.activity.R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    public static final class id {
        public static final int bottom = res("id", "bottom");
        public static final int cb_select = res("id", "cb_select");
        public static final int cb_selectAll = res("id", "cb_selectAll");
        public static final int image = res("id", "image");
        public static final int iv_empty = res("id", "iv_empty");
        public static final int ll_his = res("id", "ll_his");
        public static final int ll_selectAll = res("id", "ll_selectAll");
        public static final int text = res("id", "text");
        public static final int title = res("id", "title");
        public static final int txt_del = res("id", "txt_del");
        public static final int txt_edit = res("id", "txt_edit");
        public static final int txt_no_record = res("id", "txt_no_record");
        public static final int txt_title = res("id", "txt_title");
        public static final int vs_no_record = res("id", "vs_no_record");
    }

    public static final class color {
        public static final int white = res("color", "white");
    }

    public static final class drawable {
        public static final int my_history_record_default = res("drawable", "my_history_record_default");
    }
}

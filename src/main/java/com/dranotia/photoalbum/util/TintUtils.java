package com.dranotia.photoalbum.util;

import android.content.res.ColorStateList;

public class TintUtils {
    /** A tint that is {@code normal}, and {@code pressed} while pressed. */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressed, normal});
    }
}

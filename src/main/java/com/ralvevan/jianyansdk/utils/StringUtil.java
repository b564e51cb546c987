/*
 * Treats null and "" alike as empty; text of only spaces is not empty.
 */
package com.ralvevan.jianyansdk.utils;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

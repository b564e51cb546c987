/*
 * Checks that a string is non-null, not literally "null", and not blank.
 */
package com.privetor.api2;

class StringUtils {

    static boolean isValidString(String string) {
        return null != string && !string.equals("null") && !string.trim().isEmpty();
    }

}

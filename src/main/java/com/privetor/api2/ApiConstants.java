/*
 * Final class with only a private constructor, so it cannot be instantiated.
 */
package com.privetor.api2;

public final class ApiConstants {

    private ApiConstants() {
    }
}

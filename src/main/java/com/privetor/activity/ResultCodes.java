/*
 * Two result constants: success is 0 and canceled is 1.
 */
package com.privetor.activity;

public class ResultCodes {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCELED =1;
}

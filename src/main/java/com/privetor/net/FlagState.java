/*
 * Holds a message, empty by default, and a ready flag that starts false.
 */
package com.privetor.net;

class FlagState {
    String message = "";
    boolean ready;
}

package com.privetor.component.swipe.util;

/**
 * How many swipe rows of a list may be open at once.
 */
public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}

/*
 * Collects push-messaging permission names as string constants, grouped in the nested
 * PushPermissions class so callers write PushConstants.PushPermissions.NAME; the outer final class
 * declares no other members of its own.
 */
package com.privetor.activity;

public final class PushConstants {

    /**
     * Permission names as plain strings. All but PUSH_MESSAGE_PERMISSION share the
     * com.privetor.activity.permission prefix.
     */
    public static final class PushPermissions {

        public static final String PROCESS_PUSH_MSG_PERMISSION = "com.privetor.activity.permission.PROCESS_PUSH_MSG";
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.privetor.activity.permission.MIPUSH_RECEIVE";
        public static final String PUSH_MESSAGE_PERMISSION = "com.privetor.activity.push.permission.MESSAGE";
        public static final String C2D_MESSAGE_PERMISSION = "com.privetor.activity.permission.C2D_MESSAGE";
    }

}

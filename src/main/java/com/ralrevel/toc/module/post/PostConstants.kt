package com.ralrevel.toc.module.post

/**
 * Constants and keys for the post feature.
 */
object PostConstants {
    /**
     * This log tag names the activity, not this object.
     */
    private const val TAG = "PostActivity"
    private const val INPUT_CONTENT_KEY = "car_friend_input_content"
    private const val VERSION_KEY = "car_friend_post_version"
    private const val MAX_INPUT_LENGTH = 20
    private const val MAX_CONTENT_LENGTH = 5000
}

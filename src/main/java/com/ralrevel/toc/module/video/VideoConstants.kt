/*
 * Top-level constant holding the key string for the video package's last-version value.
 */
package com.ralrevel.toc.module.video

const val LAST_VERSION_KEY = "video_last_version"

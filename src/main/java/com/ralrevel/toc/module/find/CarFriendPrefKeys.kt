/*
 * Declares a shared preference key name for a stored car-friend post version.
 */
package com.ralrevel.toc.module.find

const val POST_VERSION_KEY = "car_friend_post_version"

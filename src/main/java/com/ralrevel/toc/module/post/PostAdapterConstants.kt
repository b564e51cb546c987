package com.ralrevel.toc.module.post

/**
 * Constants for the post input adapter.
 *
 * @details Contains view type identifiers, a no-position marker and a log tag.
 */
object PostAdapterConstants {
    private const val VIEW_TYPE_PRIMARY = 1
    private const val VIEW_TYPE_SECONDARY = 2
    /**
     * -1 marks no position and is distinct from view types 1 and 2.
     */
    private const val NO_POSITION = -1
    private const val TAG = "PostInputAdapter"
}

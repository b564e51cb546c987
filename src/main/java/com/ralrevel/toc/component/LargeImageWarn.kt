package com.ralrevel.toc.component

/**
 * Reported (not thrown) when an image is too large to show as it is.
 */
class LargeImageWarn(message: String?) : RuntimeException(message)

package com.ralrevel.toc.callback

/**
 * Told when the price range typed into the two inputs changes.
 */
interface DeleteClickListener {
    fun onRangeChanged()
}

/*
 * Receives the keyword of a tapped history tag, which may be null.
 */
package com.ralrevel.toc.module.assess.history.search.history

interface SearchHistoryListener {
    fun onSearch(keyword: String?)
}

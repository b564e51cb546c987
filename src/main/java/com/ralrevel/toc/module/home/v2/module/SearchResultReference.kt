/*
 * Forwards each Intent it is invoked with to the held fragment's openSearchResult.
 */
package com.ralrevel.toc.module.home.v2.module

import android.content.Intent

internal class SearchResultReference(private val fragment: HomeTitleBarFragment) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        fragment.openSearchResult(intent)
    }
}

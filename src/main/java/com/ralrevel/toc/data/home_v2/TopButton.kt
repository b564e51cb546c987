/*
 * Wraps one row of home buttons. The list itself is nullable, so callers must handle null as well
 * as empty.
 */
package com.ralrevel.toc.data.home_v2

import com.privetor.data.home.HomeButton

data class TopButton(
    val buttons: List<HomeButton>?
) {
}

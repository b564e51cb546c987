/*
 * Callback through which PostInputAdapter reports the list index of an entry to act on.
 */
package com.ralrevel.toc.module.post

interface OnInputClickListener {
    fun onItemClick(position: Int)

}

/*
 * Wraps a no-argument lambda as an OnRefreshListener, calling it on every refresh.
 */
package com.ralrevel.toc.module.integral

import com.privetor.component.refresh.interfaces.OnRefreshListener

class FunctionRefreshListener(private val callback:() -> Unit) : OnRefreshListener{

    override fun onRefresh() {
        callback()
    }

}

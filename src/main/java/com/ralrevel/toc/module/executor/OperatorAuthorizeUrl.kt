/*
 * Builds the operator authorization H5 page URL from the server base; invoke delegates to getUrl.
 */
package com.ralrevel.toc.module.executor

import com.privetor.data.DataLoader

object OperatorAuthorizeUrl : () -> String {
    override fun invoke(): String {
        return getUrl()
    }

    fun getUrl(): String {
        return DataLoader.getServerURL() + "/h5pages/H5pages/cappOperatorAuthorize"
    }
}

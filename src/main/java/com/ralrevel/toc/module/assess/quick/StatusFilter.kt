/*
 * Keeps only responses whose status is true, so a failed response ends the load without adding
 * rows.
 */
package com.ralrevel.toc.module.assess.quick

import com.privetor.data.BaseModel
import rx.functions.Func1

internal object StatusFilter : Func1<BaseModel, Boolean> {
    override fun call(data: BaseModel): Boolean = isSuccess(data)

    private fun isSuccess(data: BaseModel): Boolean = data.status
}

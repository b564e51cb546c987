/*
 * Turns the recognition reply into a VinCallback result. A null body or a transport failure
 * reports a fixed retry message. A false status reports the server's message, and a true status
 * parses data into NewVinInfo. Each path returns without a callback once VinOcrHelper reports the
 * context as gone.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import com.privetor.data.BaseModel
import com.privetor.data.NewVinInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.util.gson.GsonTypes
import com.google.gson.JsonObject
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.ParameterizedType

class VinResponseCallback(private val callBack: VinRecognizer.VinCallback, private val context: Context, private val file: File) : HttpHelper.ResultCallback<JsonObject>() {
    override fun onSuccess(result: JsonObject?) {
        handleResponse(result)
    }

    /**
     * onSuccess delegates here; a null response ends with the same message that onFailed uses.
     */
    fun handleResponse(response: JsonObject?) {
        // A null response reports failure only while the context is still alive.
        if (response == null) {
            if (VinOcrHelper.isContextGone(context)) {
                return
            }
            callBack.onFailure("行驶证识别失败，请重新上传")
            return
        }
        var baseModel = BaseModel(response.toString())
        if (VinOcrHelper.isContextGone(context)) {
            return
        }

        if (baseModel.status) {
            val data = baseModel.data
            // wildcard parameterized types are parsed by their raw type
            val beanType = NewVinInfoTypeToken().type
            val rawType = if (beanType is ParameterizedType && GsonTypes.isWildcardType(beanType)) {
                beanType.rawType
            } else {
                GsonTypes.removeWildcards(beanType)
            }
            val newVinInfo = Gson().fromJson<NewVinInfo>(data, rawType)
            newVinInfo.file = file
            // Success needs both vin and plate_num to be non-empty; if either is empty, the result
            // counts as a failure.
            if (newVinInfo.vin.isNotEmpty() && newVinInfo.plate_num.isNotEmpty()) {
                callBack.onSuccess(newVinInfo)
            } else {
                callBack.onFailure("行驶证识别失败，请重新上传")
            }
        } else {
            // The server's generic failure text is swapped for the licence-specific retry message;
            // all other messages pass through unchanged.
            if ("识别失败" == baseModel.msg) {
                baseModel.msg = "行驶证识别失败，请重新上传"
            }
            callBack.onFailure(baseModel.msg)
        }

    }

    /**
     * Request failures report the same fixed message as a null body.
     */
    override fun onFailed(error: String?) {
        if (VinOcrHelper.isContextGone(context)) {
            return
        }
        callBack.onFailure("行驶证识别失败，请重新上传")
    }

}

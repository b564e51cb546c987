/*
 * Looks up a support service detail for an English category name and the current home city, then
 * opens a screen for it. The POST request's string response is wrapped in BaseModel, and responses
 * whose status is false are dropped. The rest run with a loading dialog, have their data parsed
 * into SupportDetail by Gson, and reach the subscriber, which picks either a web page or a list.
 */
package com.ralrevel.toc.module.support

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.support.SupportDetail
import com.privetor.api.HttpRequestUtil
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.util.applySchedulersWithLoading
import com.ralrevel.toc.util.gson.GsonTypes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object SupportDetailLoader {

    @JvmStatic
    fun loadServiceDetail(categoryNameEn: String?, title: String?, context: Context) {
        val call = HttpRequestUtil.Builder("util/service/detail")
                .addParam("category_name_en", categoryNameEn)
                .addParam("city", Data.getCityID(DataLoader.getInstance(context).homeLeftTopCity).toString())
                .setPost(true).string
                .map { BaseModel(it) }.filter { it.status }
        call.applySchedulersWithLoading(LoadingDialog(context))
                .map {
                    val data = it.data
                    val type = object : TypeToken<SupportDetail>() {}.type
                    // 参数化类型在需要时退回到原始类型，否则先规整类型再解析
                    val targetType: Type = if (type is ParameterizedType && GsonTypes.shouldUseRawType(type)) type.rawType
                    else GsonTypes.normalizeType(type)
                    Gson().fromJson<SupportDetail>(data, targetType)
                }
                .subscribe(
                        {
                            // Only total_count "1" with exactly one shop opens that shop's link
                            // directly. A count of "1" with two shops, or any other count, opens
                            // the list with the whole detail and title.
                            if ("1" == it.total_count && it.shop_list.size == 1) {
                                context.startActivity(Intent(context, SimpleWebViewActivity::class.java).putExtra("url", it.shop_list[0].link))
                            } else {
                                context.startActivity(
                                        Intent(context, SupportSecondListActivity::class.java)
                                                .putExtra("service_detail", it)
                                                .putExtra("title", title))
                            }
                        }, {
                    // Reached on request or parse failures; it shows a short toast and prints the
                    // trace.
                    Toast.makeText(context, "网络开小差！", Toast.LENGTH_SHORT).show()
                    it.printStackTrace()
                })
    }
}

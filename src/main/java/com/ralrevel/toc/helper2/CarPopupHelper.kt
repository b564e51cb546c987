/*
 * Shows a car-lead popup only once for each car id, type and action pair. showPopup looks for a
 * matching row in the local page_action_table on the IO dispatcher, and only when none exists does
 * it record one and show the window. The close button only dismisses the popup. The agree button
 * requires login before it posts a report to car_viewer/report and shows the server's message as a
 * toast. Each display and each button press sends a tracking event.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.net.HttpHelper
import com.privetor.net.HttpHelper.ResultCallback
import com.ralrevel.toc.data.data_base.PageActionDataBase
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.CoroutineScopes
import com.ralrevel.toc.util.getScreenWidth
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * 车源线索弹窗帮助类
 *
 */

object CarPopupHelper {

    /**
     * Returns true when at least one row matches the car id, type and action. The cursor is closed
     * before the result is returned.
     */
    private suspend fun hasPageAction(context: Context, action: PageActionDataBase) :
            Boolean= withContext(Dispatchers.IO){
        val instance = DataLoader.getInstance(context)
        val cursor = instance.dbHelper.writableDatabase.query(
                "page_action_table", arrayOf("id", "time"),
                "type_id=? and info_id=? and action_id=?",
                arrayOf(action.type.toString(), action.infoId, action.action.toString()), null,
                null, null)
        val moveToFirst = cursor.moveToFirst()
        cursor.close()
        moveToFirst
    }

    /**
     * Writes only the type, info and action columns, so no time value is stored by this insert.
     */
    private suspend fun savePageAction(context: Context, action: PageActionDataBase) {
        withContext(Dispatchers.IO){
            val dataLoader = DataLoader.getInstance(context)
            val db = dataLoader.dbHelper.readableDatabase

            val values = ContentValues()
            values.put("type_id", action.type)
            values.put("info_id", action.infoId)
            values.put("action_id", action.action)
            db.insert("page_action_table", null, values)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showPopup(activity: Activity, parent: View, carId: String, type:Int = 0, action:Int = 0) {
        // The coroutine runs in the scope that CoroutineScopes provides for this activity.
        CoroutineScopes.getActivityScope(activity).launch {
            val pageAction = PageActionDataBase(carId, type, action)
            // A matching row means this combination is already recorded, so nothing is shown.
            if (hasPageAction(activity, pageAction)){
                return@launch
            }

            // The insert runs in a child coroutine, so the popup appears without waiting for the
            // database write.
            launch {
                savePageAction(activity, pageAction)
            }
            showPopupWindow(activity, parent, carId, type)
        }
    }

    @JvmStatic
    fun showPopupWindow(context: Context, parent: View, carId: String, type:Int) {
        Tracker().putParam("操作", "线索弹窗显示").onEvent("客源线索弹窗显示数量")
        val localView = LayoutInflater.from(context).inflate(R.layout.pop_car_detail, null)
        // The width is the screen width minus 20dp. For example, a 1080px screen at density 3
        // gives 1020px, and the height wraps its content.
        val popupWidth = context.getScreenWidth() - context.dip(20)
        val screenHeight = wrapContent
        // Passing false makes the popup window non-focusable.
        val mPopupWindow = PopupWindow(localView, popupWidth, screenHeight, false)

        localView.findViewById<View>(R.id.ib_close).onClick {
            Tracker().putParam("操作", "线索弹窗显示").onEvent("客户拒绝电话沟通车源")
            mPopupWindow.dismiss()
        }

        val tvAgree = localView.findViewById<View>(R.id.tv_agree)
        tvAgree.onClick {
            Tracker().putParam("操作", "线索弹窗显示").onEvent("客户同意电话沟通车源")
            // The report is sent only from the login callback, while the popup is dismissed right
            // away whatever the login outcome.
            LoginManager.requireLogin(context){
                reportAction(context, carId, type)
            }
            mPopupWindow.dismiss()
        }
        mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0)
    }

    private fun reportAction(context: Context, carId:String, type: Int) {
        // Maps the popup type to the report type: 1 becomes "3", and 0 or any other value becomes
        // "1".
        val action = when(type){
            0 -> "1"
            1 -> "3"
            else -> "1"
        }
        HttpHelper.newRequest(this)
                .addParam("car_id", carId)
                .addParam("type", action)
                .addParams(ApiClient.commonParams())
                .url("car_viewer/report")
                .execute(object : ResultCallback<JsonObject>() {
                    override fun onSuccess(jsonObject: JsonObject?) {
                        // A null response ends silently. Otherwise the parsed model's msg is shown
                        // as a short toast.
                        jsonObject ?: return
                        val model = BaseModel(jsonObject.toString())
                        Toast.makeText(context, model.msg, Toast.LENGTH_SHORT).show()
                    }
                })
    }
}

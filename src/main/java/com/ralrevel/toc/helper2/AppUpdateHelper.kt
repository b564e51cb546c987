/*
 * Checks with the server whether the app needs updating, loads the list of notification dialogs,
 * and warns when the "don't keep activities" developer option is on, reporting each result through
 * a callback. The version check posts the current version name, parses the response and, based on
 * update_status, either reports null at once or shows an update dialog whose buttons decide what
 * the callback receives. A non-null callback value is the update URL, and null means the caller
 * can carry on. The notification load turns every failure or empty result into null. The
 * developer-option tip runs its continuation only once its dialog is dismissed.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.DialogInfo
import com.privetor.data.JsonArrayInfo
import com.privetor.data.UpdataAppBean
import com.privetor.net.HttpHelper
import com.privetor.util.ActivityStack
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.application.ClientInfo
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.gson.GsonTypes
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object AppUpdateHelper {

  @JvmStatic
  fun checkAppVersion(context: Activity, finish: (upDateUrl: String?) -> Unit) {
    HttpHelper.newRequest(this)
        .addParams(ApiClient.commonParams())
        .addParam("version", CommonUtils.getVersionName(context))
        .setUrl(DataLoader.getOpenURL() + "api/app/version")
        .post(object : HttpHelper.ResultCallback<JsonObject>() {
          override fun onSuccess(obj: JsonObject?) = handleVersionResponse(obj, context, finish)
          // A network failure is reported like "no update", so startup is not blocked.
          override fun onFailed(msg: String?) = finish(null)
        })
  }

  /**
   * Reports null for a missing body or a false status before any parsing, so only a successful
   * response reaches the update dialog.
   */
  private fun handleVersionResponse(o: JsonObject?, context: Activity, finish: (upDateUrl: String?) -> Unit) {
    if (o == null) return finish(null)
    val baseModel = BaseModel(o.toString())
    if (!baseModel.status) return finish(null)
    // Parse with the raw type when the token carries wildcard arguments
    val type: Type = object : TypeToken<UpdataAppBean>() {}.type
    val rawType: Type = if (type is ParameterizedType && GsonTypes.isWildcard(type)) type.rawType else GsonTypes.removeTypeWildcards(type)
    val updataAppBean: UpdataAppBean = Gson().fromJson(baseModel.data, rawType)
    // Any other status, null included, falls through to else and counts as no update.
    when (updataAppBean.update_status) {
      "0" -> finish(null)//无更新
      "1" -> showUpdateDialog(context, updataAppBean, true, finish)//选择更新
      "2" -> showUpdateDialog(context, updataAppBean, false, finish)//强制更新
      else -> finish(null)
    }
  }

  /**
   * optional selects between a dismissable dialog (status "1") and a blocking one (status "2");
   * the same callback is passed on to both button listeners.
   */
  private fun showUpdateDialog(activity: Activity, bean: UpdataAppBean, optional: Boolean, function: (upDateUrl: String?) -> Unit) {
    val dialog = Dialog(activity, R.style.DialogLight)
    dialog.setContentView(R.layout.dialog_update)

    val tvVersion = dialog.findViewById<TextView>(R.id.tv_version)
    val tvUpdateTitle = dialog.findViewById<TextView>(R.id.tv_update_title)
    val tvUpdateDesc = dialog.findViewById<TextView>(R.id.tv_update_desc)
    val btnConfirm = dialog.findViewById<Button>(R.id.btn_update_confirm)
    val ivClose = dialog.findViewById<ImageView>(R.id.iv_update_close)
    // Null fields are shown as empty text instead of "null".
    tvVersion.text = if (bean.version == null) "" else bean.version
    tvUpdateTitle.text = if (bean.title == null) "" else bean.title
    tvUpdateDesc.text = if (bean.desc == null) "" else bean.desc
    if (optional) {// 选择更新

      btnConfirm.setText(activity.resources.getString(R.string.soft_update_now))
      dialog.setCanceledOnTouchOutside(true)
      dialog.setCancelable(true)
      // Back or an outside touch cancels the optional dialog, and the caller receives null just as
      // if no update existed.
      dialog.setOnCancelListener { function(null) }
    } else {
      btnConfirm.setText(activity.resources.getString(R.string.soft_update_nocancle))
      dialog.setCanceledOnTouchOutside(false)
      // The forced dialog cannot be cancelled, so the only ways out are confirming with a URL or
      // the close icon, which calls ActivityStack.exitApp.
      dialog.setCancelable(false)
    }


    dialog.show()

    btnConfirm.setOnClickListener(UpdaConfirmListener(bean, function, optional, dialog))
    ivClose.setOnClickListener(UpdateCancelListener(optional, dialog, function))
  }


  /**
   * The close icon skips an optional update but calls ActivityStack.exitApp for a forced one.
   */
  private class UpdateCancelListener(private val optional: Boolean, private val dialog: Dialog, private val function: (upDateUrl: String?) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
      if (optional) {
        // dismiss() does not fire the OnCancelListener, so the callback runs only once here.
        dialog.dismiss()
        function(null)
      } else {
        ActivityStack.exitApp()
      }
    }
  }

  /**
   * Confirm passes on a non-empty update_url; for a forced update the dialog stays open
   * afterwards, so the user cannot get past it.
   */
  private class UpdaConfirmListener(private val bean: UpdataAppBean, private val function: (upDateUrl: String?) -> Unit, private val optional: Boolean, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
      if (CommonUtils.isNotEmpty(bean.update_url)) {
        function(bean.update_url)
      } else if (optional) {
        // An optional update with no URL is treated as skipped.
        function(null)
      }
      if (optional) {
        dialog.dismiss()
      }
    }
  }


  @JvmStatic
  fun loadNotifyDialogs(finish: (notifyDialogs: ArrayList<DialogInfo>?) -> Unit) {
    // Sends the device id and the city id of the loader's initial city, then fetches with GET.
    HttpHelper.newRequest(this)
        .addParam("device_token", ClientInfo.getDeviceId())
        .addParam("city", Data.getCityID(DataLoader.getInstance(Car300App.instance).initCity).toString())
        .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
        .setUrl("notify_activity/index")
        .get(object : HttpHelper.ResultCallback<JsonArrayInfo<DialogInfo>>() {
          override fun onSuccess(obj: JsonArrayInfo<DialogInfo>?) = handleNotifyResponse(obj, finish)
          override fun onFailed(msg: String) = finish(null)
        })
  }

  private fun handleNotifyResponse(info: JsonArrayInfo<DialogInfo>?, finish: (notifyDialogs: ArrayList<DialogInfo>?) -> Unit) {
    // Only code 1 counts as success; any other code or a null body gives null.
    if (info == null || info.code != 1) {
      finish(null)
    } else {
      val data = info.data
      // An empty list is reported as null too, so callers test for null alone.
      if (data != null && data.size > 0) {
        finish(data)
      } else {
        finish(null)
      }
    }
  }

  @JvmStatic
  fun showDevelopmentOptionsTip(activity: Activity, next: () -> Unit) {
    // When the "always finish activities" setting is off, next runs straight away and no dialog
    // appears.
    if (CommonUtils.isAlwaysFinishActivities(activity)) {
      BaseDialogBuilder(activity)
          .setTitle("提示")
          .setMessage("由于您已开启“不保留活动”，导致很多功能无法正常使用。我们建议您在“开发者选项”中关闭“不保留活动”功能。")
          .setPositiveText("去设置")
          .setPositiveListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
              // This extra names the preference key so the Settings screen can point at the "don't
              // keep activities" entry where it supports that.
              val key = ":settings:fragment_args_key"
              intent.putExtra(key, "immediately_destroy_activities")
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              try {
                activity.startActivity(intent)
              } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.show(activity, "请手动打开开发者选项，关闭不保留活动")
              }
            }
          })
          .setDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
              // next runs on every dismissal, whether or not the user opened Settings.
              next()
            }
          })
          .create()
          .show()
    } else next()
  }
}

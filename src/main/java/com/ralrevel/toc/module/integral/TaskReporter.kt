/*
 * Reports finished point tasks to the server and pops a centred custom toast for each task the
 * reply marks as done. reportTasks joins the ids into one parameter and POSTs it. It keeps only
 * replies whose status is true and spaces the task_done entries two seconds apart on the main
 * thread. showToast builds a fresh Toast from the application context on every call, which lets
 * the sign-in screen use it too.
 */
package com.ralrevel.toc.module.integral

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.util.subscribeOnNext
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 积分任务上报
 */
object TaskReporter {
    fun reportTaskWithFlag(taskId: String, flag: Boolean) {
        if (flag) {
            reportTasks(taskId)
        } else {
            reportTasks(taskId)
        }
    }

    fun reportTasks(vararg ids: String) {
        val params = HashMap<String, String>()
        // Ids are joined with commas, so ("a", "b", "c") becomes "a,b,c". reduce throws on an
        // empty array, so at least one id is required.
        params["task_id"] = ids.reduce { s1, s2 -> "$s1,$s2" }
        // Replies with a false status are dropped by the filter, so nothing is shown for them. The
        // task_done array is zipped with an interval that starts at 0. The first toast therefore
        // appears at once and the n-th one after 2(n-1) seconds; the zip ends when the array runs
        // out.
        ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "score/User_authorized/do_task", params)
                .map { s ->
                    BaseModel(s.toString())
                }.filter { m ->
                    m.status
                }.map { model ->
                    JSONObject(model.data)
                }.map { json ->
                    json.getJSONArray("task_done")
                }.subscribeOn(Schedulers.io()).flatMap { jsonArr ->
                // 每两秒弹出一条完成的任务
                Observable.zip<JSONObject, Long, JSONObject>(
                        Observable.range(0, jsonArr.length())
                                .map { jsonArr.getJSONObject(it) }, Observable.interval(0L, 2L, TimeUnit.SECONDS),
                        Func2<JSONObject, Long, JSONObject> { obj, _ ->
                            obj
                        })
                .observeOn(AndroidSchedulers.mainThread())
            }.map { obj: JSONObject ->
                "${obj.getString("task_name")}${obj.getInt("score")}"
            }.subscribeOnNext {
                // Each message is the task name followed directly by its score, and it is shown on
                // the main thread.
                showToast(it)
            }

    }

    fun showToast(msg: String) {
        val toast = createToast()
        val tv = toast.view.findViewById<TextView>(R.id.tv_toast)
        tv.text = msg
        toast.show()
    }

    /**
     * The layout is inflated with a null parent, which the lint suppression covers. Each call
     * creates a new toast and a new view.
     */
    @SuppressLint("InflateParams")
    private fun createToast(): Toast {
        val context: Context = Car300App.getApp()
        val toast = Toast(context)
        val view = LayoutInflater.from(context).inflate(R.layout.toast_integral_report_layout, null)
        toast.setView(view)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        return toast
    }

    const val taskLogin = "task_login"
    const val taskPost = "task_post"
    const val taskNickname = "task_nickname"
    const val taskScan = "task_scan"

    const val taskComment = "task_comment"
    const val taskLike = "task_like"
    const val taskShare = "task_share"
}

/*
 * Activity opened from an offline push. It shows the splash layout and reads extension content
 * from the launch intent through PushExtractor. It then forwards to NaviActivity, either with chat
 * extras or with a flag that opens the message list, and closes itself.
 */
package com.ralrevel.price.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.branerio.imui.model.PushExtInfo
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

class IMOffLinePushActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handlePushIntent(savedInstanceState)
    }

    fun handlePushIntent(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        val extContent = if (PushExtractor.isNotNull(bundle)) {
            PushExtractor.extractExt(bundle, intent)
        } else {
            null
        }
        // Covers both a missing bundle and an empty result, since extractExt returns an empty
        // string when no brand branch matches.
        if (extContent.isNullOrBlank()) {
            val activity = Intent(this, NaviActivity::class.java)
            activity.putExtra("key_open_message_list", "value_open_message_list")
            startActivity(activity)
        } else {
            openChat(this, extContent)
        }
        // Runs on both paths, so this activity does not remain behind NaviActivity.
        finish()
    }

    fun openChat(context: Context?, ext: String) {
        val activity = Intent(this, NaviActivity::class.java)
        val pushExtInfo = parseJson(ext, PushExtInfo::class.java) as PushExtInfo;
        activity.putExtra("peer", pushExtInfo.identifier)
        activity.putExtra("name", pushExtInfo.nick_name)
        activity.putExtra("conversation_type", pushExtInfo.conversation_type)
        startActivity(activity)
    }

    /**
     * Returns null, after printing the stack trace, when Gson cannot parse the string.
     */
    fun parseJson(jsonStr: String?, clzz: Class<*>?): Any? {
        try {
            return GsonBuilder().create().fromJson<Any>(jsonStr, clzz as Type?)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}

/*
 * Shows a single-page privacy consent screen with a description text that contains two link spans.
 * Tapping decline opens an explanatory dialog and keeps the user on the screen. Tapping agree sets
 * IndexAgreementState.agreed, runs first-launch setup once if AppPrefs reports a first launch,
 * then returns RESULT_OK and finishes.
 */
package com.ralrevel.toc.module.index

import android.widget.TextView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.util.BaseDialogBuilder
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.helper2.AppInitializer
import com.ralrevel.toc.helper2.AppPrefs
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.login.FlashLoginActivity
import org.jetbrains.anko.sdk25.coroutines.onClick

class OnePageIndexActivity : NewBaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_one_page_index
    }

    override fun onContentReady() {
        // Declining never finishes the activity; the dialog has its buttons hidden and only
        // repeats that agreement is required.
        findViewById<TextView>(R.id.tv_no_agree).onClick {
            BaseDialogBuilder(this@OnePageIndexActivity)
                .hideButtons()
                .setMessage("您需要阅读并同意《隐私政策》方可使用本软件")
                .setPositiveText("我知道了")
                .create().show()
        }

        findViewById<TextView>(R.id.tv_go_main).onClick {
            // The flag is set before setup runs, so it is already true even if one of the setup
            // calls throws.
            IndexAgreementState.agreed = true
            if (AppPrefs.isFirstIn()) {// 初次进入初始化功能
                AppInitializer.init()
                // Passes the application object instead of this activity, so the login setup does
                // not hold onto the screen after it finishes.
                FlashLoginActivity.initOneKeyLogin(Car300App.getApp())
                AppPrefs.markFirstInDone()
            }
            setResult(RESULT_OK)
            finish()
        }
        // Builds the description as plain text, a privacy-policy link span, a user-agreement link
        // span, then plain text. Both link targets are the server URL from DataLoader plus a fixed
        // path, and the result is applied to tv_desc.
        SpanTextBuilder()
            .appendText(
                "感谢您使用示例个人版APP！为了更好的保护您的权益，同时遵守相关监管要求，我们更新了隐私政策，" +
                        "特向您说明如下。您也可查看完整版"
            )
            .appendSpan(
                "《隐私政策》、", WebLinkSpan(
                    this,
                    DataLoader.getServerURL() + "/h5pages/H5pages/cappPrivacyPolicy"
                )
            )
            .appendSpan(
                "《用户使用协议》",
                WebLinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/cappUserAgreement")
            )
            .appendText(
                "以便了解我们收集、使用、共享、存储信息情况及对信息的保护措施。\n" +
                        "\n" +
                        "1. 为向您提供包括车辆估值、车况查询在内的基本功能，我们可能会基于具体业务场景收集您的个人信息；\n" +
                        "2. 我们会基于您的授权来为您提供更好的服务，这些授权包括定位（为您推荐附近的车源信息）、设备信息（为保障账户、交易安全，获取包括IMEI, IMSI在内的设备标识符）、存储空间（减少重复加载，节省您的流量），您有权拒绝或取消这些授权；\n" +
                        "3. 通讯录、位置信息、摄像头、麦克风、相册权限只有经过明示授权才会在实现功能或服务时使用；\n" +
                        "4. 您可以查询、更正、删除您的个人信息，我们也提供账户注销的功能。"
            ).applyToWithLinks(findViewById(R.id.tv_desc))
    }
}

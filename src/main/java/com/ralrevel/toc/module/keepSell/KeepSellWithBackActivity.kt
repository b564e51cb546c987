/*
 * Shows a KeepSellFragment in R.id.fl, passing it the launch intent's optional "baseInfo" and a
 * "comeFrom" value of "activity"; the back arrow closes the screen.
 */
package com.ralrevel.toc.module.keepSell

import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.data.BaseAssessInfo
import kotlinx.android.synthetic.main.activity_keep_sell_back.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class KeepSellWithBackActivity : BaseActivity() {
    private var baseAssessInfo: BaseAssessInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keep_sell_back)
        // Null when the intent lacks "baseInfo"; the key is then left out of the fragment's
        // bundle.
        baseAssessInfo = intent.getSerializableExtra("baseInfo") as BaseAssessInfo?
        setupTitleBar("保卖定价", R.drawable.left_arrow, 0)
        icon1.onClick { finish() }
        val fragment = KeepSellFragment()
        var bundle = Bundle()
        if (baseAssessInfo != null) {
            bundle.putSerializable("baseInfo", baseAssessInfo)
        }
        bundle.putString("comeFrom", "activity")
        fragment.arguments = bundle
        // Skipped on recreation, because the fragment manager restores the earlier fragment
        // itself, so adding again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.fl, fragment)
            commit()
        }
    }
}

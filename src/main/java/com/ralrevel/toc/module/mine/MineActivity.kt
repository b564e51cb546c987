package com.ralrevel.toc.module.mine

import android.os.Bundle
import android.widget.FrameLayout
import com.privetor.activity.BaseActivity
import com.privetor.activity.R

/**
 * 个人中心单独成页（从 H5 或首页标题栏进入）：MineFragment 的宿主
 */
class MineActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.fl
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl, MineFragment()).commit()
        }
    }
}

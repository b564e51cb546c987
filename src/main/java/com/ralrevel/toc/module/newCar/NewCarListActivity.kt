package com.ralrevel.toc.module.newCar

import android.os.Bundle
import android.widget.FrameLayout
import com.privetor.activity.BaseActivity
import com.privetor.activity.R

/**
 * 特价新车列表页（也是首页搜索的结果页）：NewCarListFragment 的宿主，
 * intent 的 extras（如 "NewCarSearchMap"）原样作为 fragment 的参数
 */
class NewCarListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.fl
        setContentView(container)
        if (savedInstanceState == null) {
            val fragment = NewCarListFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.fl, fragment).commit()
        }
    }
}

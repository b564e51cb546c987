package com.ralrevel.toc.module.myCar

import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.ralrevel.toc.module.find.UseCarFragment

/**
 * 我的爱车: the user's car card, its services and the car topics, as the 用车 page of the find tab
 * shows them, on a screen of its own (opened after the car is saved in MyCarEditActivity).
 */
class MyCarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_car)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, UseCarFragment()).commit()
        }
    }
}

/*
 * Shows a CarFriendListFragment inside the activity_guess_car layout and passes it the
 * topic_column_id intent extra. The title bar's left icon closes the activity.
 */
package com.ralrevel.toc.module.topic

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.widget.ImageButton

import com.privetor.activity.R
import com.privetor.activity.BaseActivity
import com.ralrevel.toc.module.find.CarFriendListFragment
import org.jetbrains.anko.sdk25.coroutines.onClick

class GuessCarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guess_car)
        setupTitleBar("有奖猜车", R.drawable.left_arrow, 0)
        findViewById<ImageButton>(R.id.icon1).onClick {
            finish()
        }
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = CarFriendListFragment.newInstance(intent.getStringExtra("topic_column_id"))
        // replace removes any fragment already in R.id.fragment before adding this one, so the
        // container holds only this fragment.
        transaction.replace(R.id.fragment, fragment)
        transaction.commit()
    }
}

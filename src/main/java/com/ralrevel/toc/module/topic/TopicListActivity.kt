/*
 * Screen that hosts one topic list inside the activity_guess_car layout. The boolean "video" extra
 * picks both the title and which list fragment is shown, and "topic_column_id" is passed to that
 * fragment; the back icon finishes the activity.
 */
package com.ralrevel.toc.module.topic

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.ralrevel.toc.module.find.AAutoListFragment
import com.ralrevel.toc.module.find.CarFriendListFragment
import com.ralrevel.toc.util.select
import kotlinx.android.synthetic.main.activity_guess_car.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class TopicListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guess_car)

        // False when the extra is absent, which gives the "有奖猜车" title and CarFriendListFragment.
        val video = intent.getBooleanExtra("video", false)

        setupTitleBar(select(video, "小视频", "有奖猜车"), R.drawable.left_arrow, 0)

        icon1.onClick { finish() }


        // May be null if the caller did not supply the extra; it is passed through unchanged.
        val topicColumnId = intent.getStringExtra("topic_column_id")

        // Replaces whatever is in the fragment container with a new list each time onCreate runs.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment, if (video) {
                    AAutoListFragment.newInstance(topicColumnId)
                } else {
                    CarFriendListFragment.newInstance(topicColumnId)
                } as Fragment)
                .commit()
    }
}

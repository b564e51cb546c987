/*
 * Runs a swipeable intro guide: one image page per drawable in the list, then a final welcome
 * page, all shown in a ViewPager with a row of indicator dots. The dots are built once in
 * onCreate, and the page-change listener restyles them as the user swipes. On the welcome page the
 * dots are hidden, and its button runs first-launch setup and then finishes this activity with
 * RESULT_OK. The back key is consumed, so the guide can only be left through that button.
 */
package com.ralrevel.toc.module.index

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.fragment.BaseFragment
import com.privetor.util.ImageUtils
import com.ralrevel.toc.helper2.AppInitializer
import com.ralrevel.toc.helper2.AppPrefs
import com.ralrevel.toc.helper2.PrivacyPolicyHelper
import com.ralrevel.toc.module.login.FlashLoginActivity
import com.ralrevel.toc.util.makeInvisible
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.activity_index.*

class IndexActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index)

        // The order of this array sets the order of the image pages.
        val images =
            intArrayOf(
                R.drawable.index1, R.drawable.index2, R.drawable.index3
            )

        val fragments = ArrayList<Fragment>(images.size)
        for (img in images) {
            fragments.add(IndexFragment.newInstance(img))
        }
        // The welcome page is added last, so index fragments.size - 1 marks it in the listener
        // below; with three images it is position 3 of 4 pages.
        fragments.add(WelcomeFragment())

        // The adapter hands out the instances prebuilt in the list, so the page count always
        // matches the dot count.
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position == fragments.size - 1) {// 欢迎界面取消indicator
                    ll_indicator.makeInvisible()
                } else {
                    ll_indicator.show()
                    // Dot i gets the focused drawable when i equals the selected position, and the
                    // unfocused one otherwise.
                    for (i in 0 until ll_indicator.childCount) {
                        val indicatorItem = ll_indicator.getChildAt(i)
                        indicatorItem?.setBackgroundResource(
                            (i == position).select(
                                R.drawable.index_focused,
                                R.drawable.index_unfocused
                            )
                        )
                    }
                }
            }
        })

        // One dot per fragment, the welcome page included, so three images give four dots.
        // ViewPager does not call onPageSelected for the starting page, so dot 0 is set focused
        // here.
        for (i in fragments.indices) {
            val indicatorItem =  ImageView(this)
            indicatorItem.setBackgroundResource(
                (i == 0).select(
                    R.drawable.index_focused, R.drawable.index_unfocused
                )
            )
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // These margins are raw pixels, not dp, so adjacent dots end up 16 px apart.
            params.rightMargin = 8
            params.leftMargin = 8
            ll_indicator.addView(indicatorItem, params)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returns true for the back key so it is swallowed; all other keys go to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    // Shows one full drawable as a page, taking the resource id from its arguments.
    class IndexFragment : BaseFragment() {
        override fun createContentView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View {
            val imgView = ImageView(context)
            // Falls back to -1 when arguments or the key are missing, which leaves the ImageView
            // empty.
            val img = arguments?.getInt("image_res", -1) ?: -1
            if (img != -1) {
                // Decoding as RGB_565 uses 2 bytes per pixel instead of 4, and the decoded bitmap
                // is passed to ImageUtils.scale with 0.6f.
                imgView.setImageBitmap(
                    ImageUtils.scale(
                        BitmapFactory.decodeResource(
                            resources,
                            img,
                            BitmapFactory.Options().also {
                                // RGB_565,不支持透明。
                                it.inPreferredConfig = Bitmap.Config.RGB_565
                            }
                        ), 0.6f
                    )
                )
            }
            return imgView
        }

        companion object {
            /**
             * Stores the id under the same "image_res" key that createContentView reads, so the
             * image survives fragment recreation.
             */
            fun newInstance(@DrawableRes imgRes: Int): IndexFragment {
                val fragment = IndexFragment()
                val bundle = Bundle()
                bundle.putInt("image_res", imgRes)
                fragment.arguments = bundle
                return fragment
            }
        }
    }

    class WelcomeFragment : BaseFragment() {
        override fun createContentView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View {
            // Throws if the framework passes a null inflater.
            return inflater!!.inflate(R.layout.fragment_welcome, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            requireView().findViewById<TextView>(R.id.tv_go_main).setOnClickListener {
                // markFirstInDone runs after the setup calls, so if one of them throws the flag
                // stays unset and setup is tried again on the next launch.
                if (AppPrefs.isFirstIn()) {// 初次进入初始化功能
                    AppInitializer.init()
                    // If the fragment is detached, activity is null, so one-key login setup is
                    // skipped while the first-in flag is still marked done.
                    activity?.let {
                        FlashLoginActivity.initOneKeyLogin(it)
                    }
                    AppPrefs.markFirstInDone()
                }
                activity?.setResult(RESULT_OK, Intent())
                activity?.finish()
            }

            val tvWelText = view.findViewById<TextView>(R.id.tv_wel_text)
            PrivacyPolicyHelper.fillPrivacyText(this.activity, tvWelText)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}

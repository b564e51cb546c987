/*
 * Hosts a search box above two paged fragments, one for the quick search type and one for the
 * accurate type. Typing is debounced, and the trimmed text is pushed to both pages. The keyboard's
 * search key sends the text only to the visible page and asks it to save history. The fragments
 * list is shared with the pager adapter, which keeps it pointing at the instances the pager
 * actually shows.
 */
package com.ralrevel.toc.module.assess.history.search

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import rx.android.schedulers.AndroidSchedulers
import com.jakewharton.rxbinding.widget.RxTextView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.ralrevel.toc.module.assess.history.search.history.SearchHistoryListener
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.StringUtils
import kotlinx.android.synthetic.main.activity_assess_his_search.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.concurrent.TimeUnit

/**
 * 说明：历史记录搜索Activity
 */
class AssessHisSearchActivity : BaseActivity(), SearchHistoryListener {

    /**
     * Setting the text fires afterTextChangeEvents, so a picked history entry is searched after
     * the debounce without further calls. The caret moves to the end only when there is text: a
     * null search gives length 0 and no setSelection.
     */
    override fun onSearch(search: String?) {
        et_input.setText(search)
        val len = et_input.text.length
        if (len > 0) {
            et_input.setSelection(len)
        }
    }

    private val fragments = ArrayList<AssessHisSearchFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assess_his_search)

        tv_cancel.onClick {
            finish()
        }

        iv_del.onClick {
            et_input.setText("")
        }

        RxTextView.afterTextChangeEvents(et_input)
            .doOnNext {
                val editable = it.editable()
                // The delete icon shows only while the input has text.
                iv_del.visibility = select((editable?.length ?: 0) > 0, View.VISIBLE, View.GONE)
            }
            .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                // Only leading spaces are removed, so "  abc " reaches the fragments as "abc ".
                // Every page gets it with saveHis left false.
                var s = it.editable().toString()
                s = s.trimStart()
                fragments.forEach { fragment ->
                    fragment.search(s)
                }
            }

        RxTextView.editorActionEvents(et_input)
            .filter { it.actionId() == EditorInfo.IME_ACTION_SEARCH }
            .filter {
                // The check uses the untrimmed text, so a spaces-only input passes and reaches the
                // page as an empty string.
                return@filter StringUtils.isNotEmpty(et_input.text.toString())
            }
            .subscribe {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    et_input.windowToken,
                    0
                );
                var s = et_input.text.toString()
                s = s.trimStart()
                fragments[view_pager.currentItem].search(s, true)
            }


        // Both fragments must be in the list before the adapter is set, since getCount reads
        // fragments.size.
        fragments.add(createFragment(AssessSearchCache.QUICK))
        fragments.add(createFragment(AssessSearchCache.ACCURATE))

        view_pager.adapter = SearchPagerAdapter(supportFragmentManager)
        tab_layout.setupWithViewPager(view_pager)

        // A search_type extra of ACCURATE opens on the second tab.
        if (intent.getIntExtra("search_type", 0) == AssessSearchCache.ACCURATE) {
            view_pager.currentItem = 1
        }
    }

    /**
     * Called by AssessHisSearchFragment to switch back to the first tab.
     */
    fun selectPage(i: Int) {
        view_pager.currentItem = i
    }

    private fun createFragment(searchType: Int): AssessHisSearchFragment {
        val fragment = AssessHisSearchFragment()
        fragment.arguments = Bundle().apply {
            putInt("search_type", searchType)
        }
        return fragment
    }


    private inner class SearchPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(i: Int) = getFragment(i)

        override fun getCount() = fragments.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as AssessHisSearchFragment
            // After recreation the pager may hand back an existing instance instead of calling
            // getItem. The list slot is replaced with that instance, so later search calls reach
            // the fragment actually on screen.
            fragments[position] = fragment
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                1 -> "精准定价"
                else -> "免费估值"
            }
        }

        fun getFragment(i: Int) = fragments[i]
    }

}

/*
 * Shows, inside one pager tab, either the search history or a result list for that tab's search
 * type. For the accurate type, both the history and the results are shown only through
 * LoginManager.startLogin. The query text and save flag live in the arguments bundle, which is
 * handed on to each child fragment. Each child goes into fl_container by replace, so only one is
 * shown at a time.
 */
package com.ralrevel.toc.module.assess.history.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privetor.activity.R
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.module.assess.history.search.history.AssessHisSearchHisFragment
import com.ralrevel.toc.module.assess.history.search.result.AccurateAssessSearchListFragment
import com.ralrevel.toc.module.assess.history.search.result.QuickAssessSearchListFragment
import com.ralrevel.toc.util.StringUtils

/**
 * 说 明: 历史记录搜索结果的Fragment
 */
class AssessHisSearchFragment : BaseFragment() {
    private var searchText: String? = null

    private val searchType by lazy {
        arguments?.getInt("search_type", 0) ?: 0
    }

    /**
     * 对外提供的搜索接口
     */
    fun search(s: String?, saveHis: Boolean = false) {
        // The text and flag are written before the visibility check, so a hidden page still keeps
        // the latest request and onFirstShow can read it back.
        arguments?.putString("search_text", s)
        arguments?.putBoolean("save_his", saveHis)
        //如果没有展示过就不搜索
        if (!userVisibleHint) {
            // Clearing firstLoaded, as returnToFirstTab also does, leaves the request to
            // onFirstShow instead of running it now.
            firstLoaded = false;
            return;
        }

        searchText = s
        if (StringUtils.isEmpty(s)) {
            showHistoryOrPrompt()
            return
        }

        dispatchSearch()
    }

    /**
     * 首次展示的时候的操作在这里处理
     */
    override fun onFirstShow() {
        var s = arguments?.getString("search_text", "")
        if (StringUtils.isEmpty(s)) {
            showHistoryOrPrompt()
            return
        }
        //当前正在展示的跟传入的相同
        if (s == searchText) {
            return
        }
        searchText = s
        dispatchSearch()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_assess_search, container, false)!!
    }


    private fun dispatchSearch() {
        // A searchType other than QUICK or ACCURATE matches no branch, and nothing is shown.
        when (searchType) {
            AssessSearchCache.QUICK -> showQuickResults()
            // The accurate list is shown from run, while onCompleted switches the activity back to
            // the first tab.
            AssessSearchCache.ACCURATE -> LoginManager.startLogin(context, object : ReportableEvent() {
                override fun run() {
                    showAccurateResults()
                }

                override fun onCompleted() {
                    returnToFirstTab()
                }
            })
        }
    }

    private fun showQuickResults() {
        // childFragmentManager cannot be used once the fragment is detached, so a late call
        // returns without changing the view.
        if (!isAdded) {
            return
        }
        val fragment = QuickAssessSearchListFragment()
        fragment.arguments = arguments
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_container, fragment, "SearchResult")
            .commit()
    }

    private fun showAccurateResults() {
        if (!isAdded) {
            return
        }
        val fragment = AccurateAssessSearchListFragment()
        fragment.arguments = arguments
        // Unlike the quick path, this commit does not throw if the host's state has already been
        // saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_container, fragment, "SearchResult")
            .commitAllowingStateLoss()
    }


    private fun showHistoryOrPrompt() {
        if (searchType == AssessSearchCache.ACCURATE) {
            LoginManager.startLogin(context, object : ReportableEvent() {
                override fun run() {
                    showHistory()
                }

                override fun onCompleted() {
                    returnToFirstTab()
                }
            })
            return
        }

        showHistory()
    }

    private fun showHistory() {
        if (!isAdded) {
            return
        }
        val fragment = AssessHisSearchHisFragment()
        fragment.arguments = arguments
        // Assumes the host is AssessHisSearchActivity, and a pick in the history list is passed to
        // its onSearch.
        fragment.listener = activity as AssessHisSearchActivity
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_container, fragment)
            .commitAllowingStateLoss()
    }

    private fun returnToFirstTab() {
        firstLoaded = false
        (activity as AssessHisSearchActivity?)?.selectPage(0)
    }

}

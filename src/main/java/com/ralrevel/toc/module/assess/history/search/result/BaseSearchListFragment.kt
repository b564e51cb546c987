/*
 * An abstract fragment that shows search results in a refresh list. It reads the search text,
 * search type and save-history flag from its arguments. Subclasses supply the row layout and
 * `convertItem`, react through the `onItemSelected` and `onRefresh` hooks, and push outcomes back
 * through `showResults` or `showError`. Rows are built by an `IndexedListAdapter`. A row click
 * saves the search to `AssessSearchCache` and then calls `onItemSelected`. The first show calls
 * `refresh_list.reload()`, and the list's refresh listener forwards to `onRefresh`.
 */
package com.ralrevel.toc.module.assess.history.search.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.privetor.activity.R
import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.baseAdapter.IndexedListAdapter
import com.privetor.component.refresh.interfaces.OnRefreshListener
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.assess.history.search.AssessSearchCache
import com.ralrevel.toc.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_assess_his_search_list.*

/**
 * des 搜索结果列表 页面
 */
abstract class BaseSearchListFragment<T> : BaseFragment() {


    // Arguments are read on first access, not at construction. If the bundle or the key is
    // missing, the value falls back to an empty string, 0 or false.
    private val searchTextLazy = lazy { arguments?.getString("search_text", "") ?: "" }
    protected val searchText: String by searchTextLazy

    private val searchTypeLazy = lazy { arguments?.getInt("search_type", 0) ?: 0 }
    protected val searchType: Int by searchTypeLazy

    private val saveHisLazy = lazy { arguments?.getBoolean("save_his", false) ?: false }
    protected val saveHis: Boolean by saveHisLazy


    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_assess_his_search_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The converter receives `Any?` and casts it to `T` without a check. The holder is forced
        // non-null.
        refresh_list.adapter = IndexedListAdapter<T>(context).setLayoutId(getLayoutId())
                .setConverter(object : PositionedItemConverter<Any?> {

                    override fun convert(holder: ViewHolderHelper?, item: Any?, position: Int) {
                        convertItem(holder!!, item as T, position)
                    }
                })
        // Empty results show `SearchNodateLayout`. The footer, refresh and load-more are switched
        // off, and the listener still forwards refresh events to the subclass hook.
        refresh_list.setNoDataView(SearchNodateLayout(context!!))
                .removeFooterView()
                .setRefreshEnabled(false)
                .setLoadMoreEnabled(false)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        this@BaseSearchListFragment.onRefresh()
                    }
                })
        refresh_list.listView.setOnItemClickListener { _, _, position, _ ->
            // 这里需要减去header view的数量
            val listView = refresh_list.listView
            // Header rows are counted in the click position but not in the data list. For example,
            // with one header, a tap at position 3 reads `list[2]`.
            val realPosition = (position - listView.headerViewsCount)

            //保存搜索结果到搜索历史
            AssessSearchCache.saveSearch(context, searchType, searchText)

            this@BaseSearchListFragment.onItemSelected(position.toInt(), refresh_list.list[realPosition] as T)
        }

    }


    /**
     * @param list 将要展示的数据
     * des 显示数据，若存在数据则添加到历史
     */
    protected open fun showResults(list: List<T>) {
        refresh_list.setData(list)
        // Refresh is switched off again after every data update.
        refresh_list.setRefreshEnabled(false)
        // History is written only when `saveHis` is set and the list is non-empty, so an empty
        // result never records the search.
        if (saveHis && list.isNotEmpty()) {
            AssessSearchCache.saveSearch(context, searchType, searchText)
        }
    }

    protected open fun showError(s: String?) {
        ToastUtil.show(context, s)
        // The message is toasted first, then the list is put into its network-error state.
        refresh_list.onNetworkError()
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    //将数据转换为view
    protected abstract fun convertItem(holder: ViewHolderHelper, data: T, position: Int)

    // This hook is empty by default and is called after the search has been saved.
    protected open fun onItemSelected(position: Int, data: T) {

    }

    protected open fun onRefresh() {

    }

    // The first show triggers the list's reload rather than loading data directly.
    override fun onFirstShow() {
        refresh_list.reload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

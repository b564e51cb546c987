/*
 * Shows a paged list of favourited car series and lets the user delete them, either one row at a
 * time or several at once in an edit mode. onFirstShow advances the page counter and fetches that
 * page: page 1 replaces the list and any later page is appended. bindListData reads the shared
 * state (editMode and selectedSeries) on every bind, so setEditMode and selectAll refresh the
 * adapter to redraw the rows. requestDelete posts the chosen ids, then on success removes them
 * from the list and the selection and leaves edit mode.
 */
package com.ralrevel.toc.module.favorite

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import com.privetor.activity.FavoriteActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.SwipeManager
import com.privetor.data.JsonArrayInfo
import com.privetor.data.favorite.FavoriteSeries
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.JsonUtils
import com.ralrevel.toc.helper2.RequestSigner
import com.ralrevel.toc.helper2.WebLinkHelper
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.show
import com.common.crypt.Crypt
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_favorite_new_car.*

/**
 * 新车收藏列表
 */
class FavoriteNewCarFragment : BaseFragment() {

    // Last page requested. It is incremented before each fetch, so the first load asks for page 1.
    // A refresh resets it to 0, and a failed fetch decrements it so the same page is asked for
    // again.
    private var page = 0;

    // While true, rows show their checkboxes, swiping is disabled, and a tap toggles selection
    // instead of opening the row.
    private var editMode = false

    // Every bound row's SwipeLayout is registered with this manager.
    private val swipeManager = SwipeManager()

    // Series picked in edit mode. Membership is tested with contains and remove, so it depends on
    // how FavoriteSeries defines equality.
    private val selectedSeries = ArrayList<FavoriteSeries>()

    // Built lazily through the adapter property, so context is read on first use rather than at
    // construction, when a fragment has no context yet.
    private val adapterLazy: Lazy<SimpleListAdapter<FavoriteSeries>> = lazy {
        SimpleListAdapter<FavoriteSeries>(context)
            .setLayoutId(R.layout.item_favorite_series)
            .setConverter(BindListConverter { holder, data ->
                bindListData(holder, data)
            })
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_favorite_new_car, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load-more fetches the next page. Refresh sets page to 0 first, so the following fetch
        // asks for page 1 and replaces the data.
        refresh_list.removeFooterView().setEmptyText("暂无收藏的车辆").setEmptyImage(R.drawable.zhiying_pic_choubei)
            .setAdapter(adapter)
            .setLoadMoreListener {
                onFirstShow()
            }
            .setRefreshListener {
                page = 0
                onFirstShow()
            }

        tv_new_car_del.setOnClickListener {
            if (selectedSeries.isEmpty()) {
                showToast("请选择至少一项删除")
                return@setOnClickListener
            }
            // All selected ids go out in one delete request.
            requestDelete(*selectedSeries.map { it.seriesId }.toTypedArray())
        }
    }

    // Hiding the fragment leaves edit mode. Showing it recomputes the activity's action icon.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            setEditMode(false)
        } else {
            updateEmptyState()
        }
    }

    private fun bindListData(holder: ViewHolderHelper, data: FavoriteSeries) {
        val swipe = holder.getView<SwipeLayout>(R.id.swipe)
        swipeManager.bind(swipe)

        val checkBox = holder.getView<CheckBox>(R.id.cb_select)
        if (editMode)
            checkBox.show()
        else
            checkBox.hide()

        // Swiping is blocked while editing, so a row cannot be swiped open during selection.
        swipe.setSwipeEnabled(!editMode)
        // Views are reused, so the checkbox state is derived again from selectedSeries on each
        // bind.
        val isSelected = selectedSeries.contains(data)
        checkBox.isChecked = isSelected

        holder.setText(R.id.tv_series_name, data.seriesName)
        holder.setText(R.id.tv_series_price, data.priceRange)
        val imageView = holder.getView<ImageView>(R.id.iv_img)
        imageView.loadCircleImage(data.seriesImage)
        // The row's delete button deletes only this series.
        holder.getView<View>(R.id.fl_del).setOnClickListener {
            requestDelete(data.seriesId)
        }

        holder.itemView.setOnClickListener {
            if (editMode) {
                // 编辑模式
                if (selectedSeries.contains(data)) selectedSeries.remove(data) else selectedSeries.add(data)
                // The checkbox is flipped directly to match the toggle, without rebinding the row.
                checkBox.isChecked = !checkBox.isChecked
                return@setOnClickListener
            }

            // Outside edit mode, a tap opens the price web page with the series and brand ids and
            // names.
            val intent = Intent().putExtra("series", data.seriesId).putExtra("series_name", data.seriesName)
                .putExtra("brand", data.brandId).putExtra("brandName", data.brandName)
            WebLinkHelper.openFloorPriceWebView(context, intent)
        }
    }

    override fun onFirstShow() {
        page++

        HttpHelper.newRequest(this).param("page", page.toString()).params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .url("util/user_authorized/favor_series")
            .get(object : HttpHelper.ResultCallback<JsonArrayInfo<FavoriteSeries>>() {
                override fun onSuccess(t: JsonArrayInfo<FavoriteSeries>?) {
                    if (!HttpHelper.isSuccess(t)) {
                        // Rolls back the increment. For example, if page 2 fails, page returns to
                        // 1 and the next load-more asks for 2 again.
                        page--
                        refresh_list.onNetworkError()
                        return
                    }

                    // Only the first page replaces the data and updates the empty state. Every
                    // later page is appended.
                    if (page == 1) {
                        refresh_list.setData(t!!.data)
                        updateEmptyState()
                    } else {
                        refresh_list.appendData(t!!.data)
                    }
                }

                override fun onFailed(msg: String?) {
                    page--
                    refresh_list.onNetworkError()
                }
            })
    }

    private fun requestDelete(vararg seriesId: String) {
        if (seriesId.isEmpty()) {
            return
        }

        refresh_list.hideNetHint()

        // Joins the ids with commas, so "a", "b", "c" becomes "a,b,c".
        val ids = StringBuilder().append(seriesId[0])
        for (i in 1 until seriesId.size) {
            ids.append(",").append(seriesId[i])
        }

        // The signature is built over a JSON text holding the same joined ids and op, then
        // encrypted. The result is sent as the sign parameter.
        val sign = RequestSigner.buildSignature("{\"series_id\":\"${ids}\",\"op\":\"2\",\"api_request_key\":\"API_REQUEST_KEY\",\"app_type\":\"android\"}")
        val encryptText = Crypt.getEncryptText(context, sign)
        HttpHelper.newRequest(this)
            .url("util/user_authorized/change_favor_series")
            .param("series_id", ids.toString())
            .param("op", "2")
            .param("api_request_key", "API_REQUEST_KEY")
            .param("sign", encryptText)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .post(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(t: JsonObject?) {
                    val json = t.toString()
                    // Code 1 means success. Any other code is routed to onFailed with the server's
                    // msg, so it is shown as a toast.
                    if (JsonUtils.getInt(json, "code") == 1) {
                        refresh_list.stopRefreshing()
                        removeFromList(*seriesId)
                        // Deleted ids are dropped from the selection too, so a later batch delete
                        // does not resend them.
                        selectedSeries.removeAll { seriesId.contains(it.seriesId) }
                        // After a delete in edit mode, the fragment leaves edit mode (which
                        // refreshes the adapter) and tells FavoriteActivity to exit its own edit
                        // mode. Otherwise only the adapter is refreshed.
                        if (editMode) {
                            setEditMode(false)
                            refreshParentActivity()
                        } else {
                            adapter.refresh()
                        }
                        refresh_list.reload()
                    } else {
                        onFailed(JsonUtils.getString2(json, "msg"))
                    }
                }

                override fun onFailed(msg: String?) {
                    refresh_list.stopRefreshing()
                    showToast(msg)
                }
            })
    }

    private fun removeFromList(vararg seriesId: String) {
        val list = refresh_list.getList() as MutableList<FavoriteSeries>
        // Iterates over a copy so that removing entries from the live list does not disturb the
        // loop.
        val fakeList = ArrayList(list)
        for (data in fakeList) {
            if (seriesId.contains(data.seriesId)) {
                list.remove(data)
            }
        }
    }

    private fun updateEmptyState() {
        // Only acts while the fragment is both visible and marked visible to the user.
        if (!isVisible || !userVisibleHint) {
            return
        }
        if (activity !is FavoriteActivity) {
            return
        }

        val list: MutableList<*>? = refresh_list.getList()
        // Only a non-null empty list hides the activity's action icon. A null list leaves it
        // shown.
        if (list != null && list.isEmpty()) {
            (activity as FavoriteActivity).actionIcon.hide()
        } else {
            (activity as FavoriteActivity).actionIcon.show()
        }
    }

    private fun refreshParentActivity() {
        if (activity !is FavoriteActivity) {
            return
        }

        (activity as FavoriteActivity).exitEditMode()
    }

    fun setEditMode(editMode: Boolean) {
        // Setting the mode it already has does nothing, which avoids a needless adapter refresh.
        if (editMode == this.editMode) {
            return
        }

        this.editMode = editMode
        adapter.refresh()
        if (this.editMode) {
            tv_new_car_del.show()
        } else {
            tv_new_car_del.hide()
        }
        // Paging is turned off while editing, so the list cannot grow mid-selection.
        refresh_list.setLoadMoreEnabled(!editMode)
    }

    // Clears the selection, then, if isSelect is true, selects every row currently in the adapter.
    // The refresh rebinds all checkboxes to match.
    fun selectAll(isSelect: Boolean) {
        selectedSeries.clear()
        if (isSelect) {
            selectedSeries.addAll(adapter.getData() as List<FavoriteSeries>)
        }
        adapter.refresh()
    }

    private val adapter: SimpleListAdapter<FavoriteSeries>
        get() = adapterLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

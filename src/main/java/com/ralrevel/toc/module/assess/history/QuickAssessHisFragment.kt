/*
 * Shows the saved quick-assessment history in a list, which is loaded off the main thread when the
 * fragment is first shown, and lets the user open one record or delete several. It borrows three
 * views from its host activity (an edit button, a select-all label and a bottom bar) and switches
 * them between normal and edit mode, tracked in isEditMode and allSelected. Outside edit mode, a
 * row tap rebuilds a BaseAssessInfo from the record and opens NewAssessResultActivity. In edit
 * mode the adapter's selectedPositions holds the chosen rows, and confirming deletes them on the
 * IO dispatcher and reloads by calling onFirstShow again. onViewReady must run before any handler,
 * since it fills the view fields and creates loadingDialog.
 */
package com.ralrevel.toc.module.assess.history

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privetor.activity.AssessHistoryActivity
import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.R
import com.privetor.adapter.AssessHistoryAdapter
import com.privetor.component.LoadingDialog
import com.privetor.component.ToggleListener
import com.privetor.component.SelectableItemClickListener
import com.privetor.data.AssessHistoryInfo
import com.privetor.data.BaseAssessInfo
import com.privetor.data.Data
import com.privetor.fragment.BaseFragment
import com.privetor.util.CommonUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.util.fragmentScope
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

import java.io.Serializable
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource

/**
 * Serves as the click listener for the borrowed host views and the confirm button, and as a
 * ToggleListener that keeps the select-all label in step.
 */
class QuickAssessHisFragment : BaseFragment(), ToggleListener {

    private val adapter by lazy(LazyThreadSafetyMode.NONE) { AssessHistoryAdapter(this) }
    /**
     * Built on first use, which needs an attached context. Bounds are set to 20dp square because
     * setCompoundDrawables draws a drawable at its existing bounds, and with none set the icon
     * would not appear.
     */
    private val deleteDrawable by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getDrawable(context!!, R.drawable.ic_assess_his_delete)!!
                .apply {
                    setBounds(0, 0,
                            (activity ?: context ?: Car300App.instance).dip(20),
                            (activity ?: context ?: Car300App.instance).dip(20))
                }
    }

    /**
     * These views live in the activity layout, not the fragment's, so they stay null until
     * onViewReady; every use goes through a safe call, so earlier calls do nothing.
     */
    private var tvEdit: TextView? = null
    private var tvSelectAll: TextView? = null
    private var bottomContainer: View? = null

    private var allSelected = false
    private var isEditMode = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_qucik_assess_his, container, false)
    }

    private fun getHostActivity(): AssessHistoryActivity? = activity as? AssessHistoryActivity

    override fun onViewReady() {
        bottomContainer = activity!!.findViewById(R.id.bottomContainer)
        tvSelectAll = activity!!.findViewById(R.id.icon3)
        tvSelectAll?.let { it.textColorResource = R.color.text2 }
        tvSelectAll?.setOnClickListener(this)

        tvEdit = activity!!.findViewById(R.id.btn_right)
        tvEdit?.let { it.textColorResource = R.color.text2 }
        // Clearing the text leaves the delete icon as the only content; exitEditMode returns the
        // button to this same state.
        tvEdit?.setText(null)
        tvEdit?.setCompoundDrawables(deleteDrawable, null, null, null)
        tvEdit?.setOnClickListener(this)

        loadingDialog = LoadingDialog(context)

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        requireView().findViewById<ListView>(R.id.lv_history)
                .apply {
                    adapter = this@QuickAssessHisFragment.adapter
                }
                .setOnItemClickListener(object : SelectableItemClickListener(){
                    // The city ID is looked up from the stored city name first, because the
                    // province is then derived from that freshly set city value, so the two
                    // assignments cannot swap places.
                    override fun onRowClick(position: Int) {
                        val historyInfo = adapter.getHistory(position) as AssessHistoryInfo
                        val baseInfo = BaseAssessInfo()
                        baseInfo.apply {
                            city = Data.getCityID(historyInfo.city).toString()
                            prov = Data.getCityProvinceID(city.toInt()).toString()
                            brand = historyInfo.brandId.toString()
                            series = historyInfo.seriesId.toString()
                            model = historyInfo.modelId.toString()
                            modelName = historyInfo.title
                            mile = historyInfo.mileStr.toString()
                            seriesName = historyInfo.seriesName
                            regDate = CommonUtils.formatYearMonth(historyInfo.regDate)
                        }
                        startActivity(Intent(context, NewAssessResultActivity::class.java)
                                .apply {
                                    putExtra("assessInfo", baseInfo as Serializable)
                                    // Only records typed as sell add the selectSell extra; all
                                    // others open the result screen without it.
                                    if ("sell" == historyInfo.type) {
                                        putExtra("selectSell", true)
                                    }
                                    putExtra("from", "assessHistory")
                                })
                    }
                })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Returning early when the fragment is not visible keeps requireView from throwing while
        // there is no view.
        if (!isVisible) return
        if (!isVisibleToUser) {
            exitEditMode()
            tvEdit?.hide()
        } else {
            tvEdit?.setOnClickListener(this)
            // The empty-state layout only exists after showEmptyView inflates its ViewStub, so a
            // null here means the list was never empty and the edit button can be shown.
            val rlNoRecord = requireView().findViewById<RelativeLayout>(R.id.rl_no_record)
            if (rlNoRecord == null) {
                tvEdit?.show()
                return
            }
            if (rlNoRecord.visibility == View.VISIBLE) {
                tvEdit?.hide()
                return
            }
            tvEdit?.show()
        }
    }

    /**
     * Also reused as the reload after a deletion, so it shows the dialog again and replaces the
     * adapter contents each time. The dialog is dismissed on the main thread once the IO block
     * returns.
     */
    override fun onFirstShow() {
        loadingDialog.setMessage("加载中...")
        loadingDialog.show()
        fragmentScope().launch {
            val histories = withContext(Dispatchers.IO) { dataLoader.assessHistory }
            loadingDialog.dismiss()
            if (histories.isEmpty()) {
                showEmptyView()
            } else {
                showListView()
                adapter.setHistories(histories)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_right -> {
                if (isEditMode) {
                    exitEditMode()
                } else {
                    enterEditMode()
                }
            }
            R.id.icon3 -> {
                setAllSelected(!allSelected)
            }

            R.id.tv_confirm -> {
                val positions = adapter.selectedPositions
                if (positions.isNullOrEmpty()) {
                    showToast("请选择至少一项删除")
                    return
                }
                // deleteSelected only launches the work, so edit mode is left at once while the
                // deletion is still running.
                deleteSelected(positions)
                isEditMode = false
                exitEditMode()

            }
        }
    }

    private fun deleteSelected(positions: List<Int>) {
        loadingDialog.setMessage("删除中")
        loadingDialog.show()

        // The records are copied out now, while the positions still match the adapter's current
        // rows, before the coroutine and the later reload can change them.
        val list = ArrayList<AssessHistoryInfo>().apply {
            positions.forEach {
                add(adapter.getHistory(it) as AssessHistoryInfo)
            }
        }

        fragmentScope().launch {
            withContext(Dispatchers.IO) { dataLoader.removeAssessHistories(list) }
            loadingDialog.dismiss()
            showToast("删除成功")
            onFirstShow()
        }
    }


    private fun showListView() {
        tvEdit?.show()
        requireView().findViewById<LinearLayout>(R.id.ll_history).show()
        requireView().findViewById<RelativeLayout>(R.id.rl_no_record)?.hide()
    }

    fun showEmptyView() {
        tvEdit?.hide()
        // Inflating the stub is what creates rl_no_record, tv_main and iv_icon, so the lookups
        // below depend on this line running first.
        requireView().findViewById<ViewStub>(R.id.vs_no_record).inflate()
        requireView().findViewById<RelativeLayout>(R.id.rl_no_record).show()
        requireView().findViewById<TextView>(R.id.tv_main).text = "您还没有快速估值记录呦"
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.my_history_record_default)
        requireView().findViewById<LinearLayout>(R.id.ll_history).hide()
    }

    /**
     * Hides the host's search and bottom bar, and clears any earlier selection before edit mode
     * turns on, so a new session starts with nothing chosen.
     */
    private fun enterEditMode() {
        val host = getHostActivity()
        host?.setSearchVisible(false)
        bottomContainer?.visibility = View.GONE
        adapter.resetSelection()
        adapter.setEditMode(true)
        isEditMode = true
        allSelected = false
        tvSelectAll?.text = "全选"
        tvSelectAll?.visibility = View.VISIBLE
        tvSelectAll?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
        tvEdit?.text = "取消"
        tvEdit?.setCompoundDrawables(null, null, null, null)
    }

    private fun exitEditMode() {
        val host = getHostActivity()
        host?.setSearchVisible(true)
        bottomContainer?.visibility = View.VISIBLE
        adapter.setEditMode(false)
        isEditMode = false
        allSelected = false
        tvSelectAll?.visibility = View.GONE
        tvEdit?.text = null
        tvEdit?.setCompoundDrawables(deleteDrawable, null, null, null)
        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
    }

    /**
     * Edits the adapter's selectedPositions list in place, relying on the adapter reading that
     * same list when it redraws. With 3 rows, selecting all leaves the list as 0, 1 and 2;
     * deselecting leaves it empty. notifyDataSetChanged then redraws the rows to show the new
     * state.
     */
    private fun setAllSelected(selectAll: Boolean) {
        val selectedPositions = adapter.selectedPositions
        allSelected = selectAll
        selectedPositions.clear()
        val count = adapter.getCount()
        if (selectAll) {
            for (i in 0 until count) {
                selectedPositions.add(i)
            }
            tvSelectAll?.text = "重置"
        } else {
            tvSelectAll?.text = "全选"
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Updates only the flag and the label; the selection list itself is left unchanged here.
     */
    override fun onToggled(isChecked: Boolean) {
        allSelected = isChecked
        if (isChecked) {
            tvSelectAll?.text = "重置"
        } else {
            tvSelectAll?.text = "全选"
        }

    }
}

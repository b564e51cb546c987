/*
 * Shows the contacts passed in the intent as one list, grouped under a header row for each key,
 * with an alphabet side bar that jumps to each group. The adapter preselects the first six
 * contacts, limits selection by tapping to 30, and reports each new count back. On each count the
 * activity updates the count label and shows or hides a popup with the count multiplied by the
 * task score. The invite button posts the selected contacts to the server; on success a
 * non-cancelable dialog shows the returned SMS text and its button closes the screen.
 */
package com.ralrevel.toc.module.invite

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.ItemColorDecoration
import com.privetor.component.SlideBar
import com.privetor.data.JsonObjectInfo
import com.privetor.data.invite.Contact
import com.privetor.data.invite.InviteContact
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.JsonUtils
import com.ralrevel.toc.helper2.ContactsUtil
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.util.toJson
import com.ralrevel.toc.util.toast
import com.google.gson.JsonElement
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

/**
 * 邀请好友通讯录页面
 */
class InviteContactsActivity : BaseActivity() {
    /**
     * Created on the first positive count when the task score is above zero, then reused with the
     * same TextView content; dismissed when the count returns to zero and in onDestroy.
     */
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_contacts)
        setupTitleBar("邀请好友", R.drawable.left_arrow, 0)
        findViewById<ImageButton>(R.id.icon1).setOnClickListener { finish() }
        // 通讯录
        val contactArea: List<InviteContact> =
            intent.getSerializableExtra("contact_list") as? ArrayList<InviteContact> ?: listOf()
        // 适配器
        val adapter =
            ContactsAdapter {
                // Runs after every load and every toggle with the current selected count, so the
                // label and popup always follow the adapter's selection list.
                findViewById<TextView>(R.id.tv_invite_count).text = "已选${it}人"
                if (it > 0) {
                    showScorePopup(it)
                } else {
                    hidePopupWindow()
                }
            }
        // 填充回调
        findViewById<RecyclerView>(R.id.rv_contact_list).run {
            // The listener removes itself on its first call, so contacts are loaded only once and
            // only after the first layout pass. If the "contact_list" extra is missing or not an
            // ArrayList, contactArea is empty, so no rows, headers or side bar letters appear. The
            // side bar letters are read from the adapter right after loading, because the category
            // keys exist only once updateContacts has run.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    adapter.updateContacts(contactArea)
                    this@InviteContactsActivity.findViewById<SlideBar>(R.id.sb_abc)
                        .setLetters(adapter.getCategoryKeys().toTypedArray())
                }
            })
            // The adapter starts empty and stays so until the global layout listener above fills
            // it.
            this.adapter = adapter
            // A 0.5dp light grey divider is drawn between rows.
            val decoration = ItemColorDecoration(context.dip(0.5f),
                0xFFF0F0F0.toInt())
            addItemDecoration(decoration)
        }
        // 分类头部按键
        val scrollLayoutManager = findViewById<RecyclerView>(R.id.rv_contact_list).layoutManager
            as LinearLayoutManager

        with(findViewById<SlideBar>(R.id.sb_abc)) {
            setTextHeight(18f)
            setOnTouchLetterChangeListenner(object : SlideBar.OnTouchLetterChangeListener {
                override fun onTouchLetterChanged(event: MotionEvent?, s: String?) {
                    // s!! throws if the side bar passes a null letter; a letter with no category
                    // maps to position 0, the top of the list.
                    val position = adapter.getCategoryPosition(s!!)
                    (this@InviteContactsActivity.findViewById<RecyclerView>(R.id.rv_contact_list))
                        .scrollToPosition(position)
                    // Scrolling with offset 0 puts the header row at the very top instead of just
                    // bringing it into view.
                    scrollLayoutManager!!.scrollToPositionWithOffset(position, 0)
                }
            })
        }

        // The adapter's own selection list is posted, not a copy.
        findViewById<TextView>(R.id.tv_invite_now).setOnClickListener {
            adapter.getSelectedContacts().run {
                if (isEmpty()) {
                    showToast("请选择好友")
                } else {
                    postInvites(this)
                }
            }
        }
    }

    /**
     * 展示积分弹窗信息
     */
    @SuppressLint("SetTextI18n")
    private fun showScorePopup(selectSize: Int) {
        // 任务默认积分
        val score = intent.getIntExtra("task_score", 0)
        // 无积分不展示弹窗
        if (0 >= score) {
            // A missing "task_score" extra gives 0, so no popup is ever created or shown.
            return
        }
        // The popup is inflated once and reused; later calls only fetch its TextView to change the
        // text. It is created non-focusable.
        val contentView = with(popupWindow) {
            if (this == null) {
                val view = View.inflate(this@InviteContactsActivity,
                    R.layout.pop_invite_contact,
                    null) as TextView
                popupWindow = PopupWindow(view, wrapContent, wrapContent, false)
                view
            } else {
                this.contentView as TextView
            }
        }
        // For example, 4 selected contacts with a task score of 25 show 100 points.
        contentView.text = "当前最多可赚${selectSize * score}积分"
        popupWindow!!.run {
            // 已显示，刷新内容
            if (isShowing) {
                // An already showing popup only refreshes its size for the new text.
                update()
            } else {
                with(Rect()) {
                    findViewById<TextView>(R.id.tv_invite_now).getGlobalVisibleRect(this)
                    // The popup's top-left corner is placed at the invite button's right edge,
                    // 33dp plus 12sp above the button's top.
                    val y = this.top - dip(33) - sp(12)
                    showAtLocation(findViewById<TextView>(R.id.tv_invite_now), Gravity.NO_GRAVITY,
                        this.right, y)
                }
            }
        }
    }

    private fun hidePopupWindow() {
        // No-op when the popup was never created.
        popupWindow?.dismiss()
    }

    override fun onDestroy() {
        // The popup window is dismissed before the activity's own teardown.
        hidePopupWindow()
        super.onDestroy()
    }

    /**
     * 提交数据
     */
    private fun postInvites(contacts: List<InviteContact>) {
        // A null JSON result is replaced by an empty string before the request parameters are
        // built.
        val params = ContactsUtil.buildParams(contacts.toJson() ?: "")
        // Paired with dismissProgress, which both callbacks call first.
        showMessage("")
        HttpHelper.newRequest(this)
            .addParams(ApiClient.commonParams())
            .addParams(params)
            .url("score/user_authorized/invite_friend")
            .callback(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                override fun onSuccess(info: JsonObjectInfo<JsonElement>?) {
                    dismissProgress()
                    // A response that fails the success check shows the server's message and opens
                    // no dialog.
                    if (!HttpHelper.isSuccess(info)) {
                        showToast(info?.msg)
                    } else {
                        // The "invite_sms" field of the response data becomes the dialog text.
                        JsonUtils.getString2(info!!.data.toString(), "invite_sms").run {
                            showInviteSuccessDialog(this)
                        }
                        AnalyticsTracker.reportKeyValueEvent("成功发送邀请短信", "来源", "邀请好友通讯录页面")

                        // 是否每天首次邀请
                        if (JsonUtils.getBoolean(info.data.toString(), "day_first_invite")) {
                            TaskReporter
                                .reportTasks(JsonUtils.getString2(info.data.toString(), "task_id"))
                        }
                    }
                }

                // A transport failure shows the error message; the selection is left unchanged so
                // the user can retry.
                override fun onFailed(msg: String?) {
                    dismissProgress()
                    showToast(msg)
                }
            })
    }

    /**
     * 邀请成功对话框
     */
    private fun showInviteSuccessDialog(msg: String) {
        val contentView = View.inflate(this, R.layout.dialog_invite_success, null).apply {
            findViewById<TextView>(R.id.tv_dialog_msg).text = msg
        }
        // Because the dialog cannot be cancelled, its positive button is the only way out of it,
        // and that button closes the whole screen.
        BaseDialogBuilder(this).setCancelable(false).setTitle("邀请成功").setContentView(contentView)
            .hideButtons().setPositiveText("确定").setPositiveListener {
                // 关闭邀请好友页面
                finish()
            }.create().show()
    }

    /**
     * Holds one flat list in which header rows (type 0) and contact rows (type 1) are interleaved.
     * Selection lives both in each contact's isSelected flag and in selectedContacts, and every
     * change keeps the two in step.
     */
    private class ContactsAdapter(private val onSelectChange: (Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val displayItems: MutableList<Contact> = mutableListOf()
        /**
         * Maps each category key to the adapter position of its header row.
         */
        private val categoryIndexes = mutableMapOf<String, Int>()
        // 已选联系人
        private val selectedContacts: ArrayList<InviteContact> = arrayListOf()

        /**
         * This assumes the input is already sorted by key. A key that comes back later in the list
         * adds a second header and moves its index to that later header. For example, keys A, A, B
         * give header A at 0, contacts at 1 and 2, header B at 3 and a contact at 4. Contacts are
         * preselected by setting their flags directly.
         */
        fun updateContacts(contacts: List<InviteContact>) {
            displayItems.clear()
            categoryIndexes.clear()
            selectedContacts.clear()
            var categoryKey: String? = null
            var index = 0
            var j = 0
            contacts.forEach {
                // 按key归类
                if (it.key != categoryKey) {
                    categoryKey = it.key
                    val category = Contact()
                    category.key = categoryKey
                    // The post-increment gives the header the current position, then moves past
                    // it.
                    categoryIndexes[categoryKey!!] = index++
                    displayItems.add(category)
                }

                // Counts the contact row that is added below.
                index++
                // 默认选定6个
                if (j < 6) {
                    // The first six contacts in list order are preselected, whatever their
                    // category.
                    j++
                    it.isSelected = true
                    selectedContacts.add(it)
                }
                displayItems.add(it)
            }
            notifyDataSetChanged()
            // Reports the preselected count, which updates the label and popup in the activity.
            onSelectChange.invoke(selectedContacts.size)
        }

        fun getSelectedContacts(): ArrayList<InviteContact> {
            // Returns the live list, so adding or removing through it changes the selection
            // itself.
            return selectedContacts
        }

        fun getCategoryPosition(category: String): Int {
            return if (categoryIndexes.containsKey(category)) {
                categoryIndexes[category]!!
            } else {
                0
            }
        }

        fun getCategoryKeys(): List<String> {
            // mutableMapOf keeps insertion order, so the letters come out in the order their
            // categories first appear.
            return categoryIndexes.keys.toList()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            with(LayoutInflater.from(parent.context)) {
                return when (viewType) {
                    0 -> {
                        val view = inflate(R.layout.item_contact_category, parent, false)
                        CategoryHolder(view)
                    }
                    // Contact rows are inflated without a parent, while header rows use the parent
                    // only for layout params; any other view type throws.
                    1 -> ContactHolder(this)
                    else -> throw IllegalArgumentException()
                }
            }
        }

        override fun getItemCount(): Int = displayItems.size
        override fun getItemViewType(position: Int): Int = displayItems[position].type
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val contact = displayItems[position]
            when (contact.type) {
                0 -> (holder as CategoryHolder).bindCategory(contact)
                1 -> (holder as ContactHolder).bindContact(contact as InviteContact,
                    position)
            }
        }

        inner class ContactHolder(inflater: LayoutInflater) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_contact_item, null)) {

            /**
             * The position is captured at bind time and used later by the click listener to
             * refresh this row.
             */
            fun bindContact(contact: InviteContact, position: Int) {
                itemView.findViewById<TextView>(R.id.tv_name).text = contact.name
                itemView.findViewById<ImageView>(R.id.iv_checked).run {
                    if (contact.isSelected) {
                        setImageResource(R.drawable.circle_selected)
                    } else {
                        setImageResource(R.drawable.circle_noemal)
                    }
                    // Tapping a selected contact always removes it. Tapping an unselected one adds
                    // it unless 30 are already selected; then a toast is shown and nothing
                    // changes. For example, with 30 selected, a tap on a selected row drops the
                    // count to 29 and allows one more.
                    setOnClickListener {
                        // 判断取消还是选中的边界
                        if (contact.isSelected) {
                            getSelectedContacts().remove(contact)
                        } else {
                            // 30人边界
                            if (getSelectedContacts().size >= 30) {
                                it.context.toast("最多可选择30个")
                                return@setOnClickListener
                            }
                            getSelectedContacts().add(contact)
                        }
                        // The flag is flipped only after the list has changed, so the list and the
                        // flags stay in agreement.
                        contact.isSelected = !contact.isSelected
                        onSelectChange(getSelectedContacts().size)
                        // Rebinds this row so its check icon matches the new state.
                        notifyItemChanged(position)
                    }
                }
            }
        }

        inner class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The header layout's root view must be a TextView, because it is cast directly.
             */
            fun bindCategory(contact: Contact) {
                (itemView as TextView).text = contact.key
            }
        }
    }
}

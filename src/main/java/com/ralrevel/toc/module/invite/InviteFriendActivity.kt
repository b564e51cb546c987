/*
 * Runs the invite-friend screen. On creation it loads invite info from the server and fills the
 * header text, the share button and the list of successful invites. The invite button is handled
 * in this order: a blacklist check, then the contacts permission request, then reading contacts on
 * an IO thread. The contacts are turned into a JSON string and then into a parameter map. That map
 * is posted to can_invite_friend, and the returned grouped contacts are flattened and opened in
 * InviteContactsActivity. taskScore links the two paths: bindInviteInfo sets it, and
 * openContactList forwards it.
 */
package com.ralrevel.toc.module.invite

import android.Manifest
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.invite.CanInviteFriend
import com.privetor.data.invite.InviteContact
import com.privetor.data.invite.InviteFriendInfo
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.helper2.BlackListChecker
import com.ralrevel.toc.helper2.ContactsUtil
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.branerio.permission.PermissionCallback
import com.branerio.permission.DenyListener
import com.branerio.permission.PermissionRequest
import kotlinx.android.synthetic.main.activity_invite_friend.*
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sp
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class InviteFriendActivity : BaseActivity() {

    /**
     * Stays 0 until bindInviteInfo runs, so an invite started before the info loads passes a score
     * of 0.
     */
    private var taskScore = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friend)
        setupTitleBar("邀请好友", R.drawable.left_arrow, R.drawable.share_h)

        // The left title icon closes the screen; the share icon is shown or hidden later, in
        // bindInviteInfo.
        icon1.setOnClickListener { finish() }


        rv_invite_list.adapter = RPAdapter<InviteFriendInfo.SuccInviteInfo>(this)
                .setLayoutId(R.layout.item_invite_friend_info)
                .setConverter(InviteRecordConverter)

        // Blacklisted users are sent to BlackListActivity; everyone else must grant READ_CONTACTS
        // before contacts are read.
        iv_invite_bt.setOnClickListener {
            BlackListChecker.checkBlackList(this, "invite_friend") { isBlackList ->
                when {
                    isBlackList -> startActivity<BlackListActivity>()
                    else -> PermissionRequest.with(this, Manifest.permission.READ_CONTACTS)
                            .request(object : PermissionCallback {
                                override fun permit() {
                                    // Contacts are read on Schedulers.io(). Because observeOn
                                    // comes before the two map steps, the JSON mapping and the
                                    // lookup mapping both run on the main thread before the
                                    // request is sent.
                                    Observable.create<List<ContactsUtil.ContactsInfo>> {
                                        it.onNext(ContactsUtil.readContacts(this@InviteFriendActivity))
                                    }
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnSubscribe { hideEmptyView() }
                                            .map(ContactsJsonMapper)
                                            .map(ContactsLookupMapper)
                                            .subscribe { requestCanInviteFriend(it) }
                                }
                            }, object : DenyListener {
                                // A denial only shows a toast; no request is made.
                                override fun deny(list: List<String>?) = ToastUtil.show(this@InviteFriendActivity, "读取通讯录权限被拒绝")
                            })
                }
            }
        }

        // Runs once per onCreate; bindInviteInfo appends rows, so calling this again would add the
        // rows twice.
        loadInviteInfo()

    }


    private fun loadInviteInfo() {
        hideEmptyView()
        HttpHelper.newRequest(this)
                .withParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("score/User_authorized/invite_friend_info")
                .callback(object : HttpHelper.ResultCallback<JsonObjectInfo<InviteFriendInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<InviteFriendInfo>?) {
                        // A reply that arrives but is not a success is treated like a network
                        // failure: it shows the message and the bad-network view.
                        if (!HttpHelper.isSuccess(info)) {
                                showToast(info?.msg)
                                net_hint.showBadNetView()
                                return
                            }
                        dismissProgress()
                            bindInviteInfo(info!!.data)
                    }

                    override fun onFailed(msg: String?) {
                        net_hint.showBadNetView()
                        showToast(msg)
                    }

                })
    }

    private fun bindInviteInfo(info: InviteFriendInfo) {
        taskScore = info.taskScore
        val spString = SpannableString("您可赚${info.taskScore}积分  奖励无上限")
        // The score starts right after the three-character prefix, so the span runs from 3 to 3
        // plus the number of digits. For example, taskScore 150 covers indices 3 to 6 and draws
        // them at 24dp, because the true argument marks the size as dip.
        spString.setSpan(AbsoluteSizeSpan(24, true), 3, 3 + info.taskScore.toString().length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spString.setSpan(ForegroundColorSpan(0xFFFFC300.toInt()), 3, 3 + info.taskScore.toString().length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tv_head_desc.text = spString
        tv_head_desc.layoutParams = (tv_head_desc.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The top margin is recomputed from dip and sp units at bind time, replacing any
            // margin set in the layout.
            topMargin = dip(16) + sp(14)
        }
        tv_invite_count.text = NumberUtils.fromHtml("已成功邀请<font color='#FF6600'>${info.succInviteFriendCount}</font>位好友")

        // A null shareInfo hides the share icon, so sharing is only offered when the server sends
        // a link.
        info.shareInfo?.let { shareInfo ->
            icon2.show()
            icon2.onClick {
                ShareUtils.shareWebLinkSimple(this@InviteFriendActivity, shareInfo.url, shareInfo.title, shareInfo.subTitle)
            }
        } ?: icon2.hide()



        // A null or empty list returns early, leaving the empty hint and the list with their
        // layout visibility.
        if (info.succInviteFriendList == null || info.succInviteFriendList.isEmpty()) {
            return
        }
        // Six or more rows cap the list at 165dp so it scrolls. Five rows, for example, wrap to
        // their content.
        if (info.succInviteFriendList.size >= 6) {
            rv_invite_list.layoutParams.height = dip(165)
        } else {
            rv_invite_list.layoutParams.height = wrapContent
        }
        (rv_invite_list.adapter as RPAdapter<InviteFriendInfo.SuccInviteInfo>).addData(info.succInviteFriendList)

        tv_invite_empty.hide()
        rv_invite_list.show()
    }


    /**
     * The lookup map built from the contacts JSON is added on top of the default API params.
     */
    private fun requestCanInviteFriend(map: Map<String, String>) {
        HttpHelper.newRequest(this)
                .url("score/user_authorized/can_invite_friend")
                .withParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .params(map)
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<CanInviteFriend>>() {
                    override fun onSuccess(info: JsonObjectInfo<CanInviteFriend>?) {
                        // dismissProgress runs first in both outcomes, so the progress indicator
                        // clears whether or not the check succeeds.
                        dismissProgress()
                        if (!HttpHelper.isSuccess(info)) {
                            showToast(info?.msg)
                            return
                        }
                        openContactList(info!!.data)
                    }

                    override fun onFailed(msg: String?) {
                        dismissProgress()
                        showToast(msg)
                    }
                })
    }

    private fun openContactList(data: CanInviteFriend) {
        val contactList = ArrayList<InviteContact>()
        // Each map key is written onto every contact in its group. Each group is then sorted by
        // name and appended in the map's iteration order. For example, group "A" holding [Zoe,
        // Amy] becomes Amy, Zoe, both with key "A".
        if (data.list != null) {
            data.list.entries.forEach {
                val list = it.value
                list.forEach { contact -> contact.key = it.key }
                list.sortWith(InviteContactNameComparator)
                contactList.addAll(list)
            }
        }
        // With no contacts left, a toast is shown and no screen is opened.
        if (contactList.isEmpty()) {
            showToast("暂无待邀请的好友，请添加通讯录")
        } else {
            AnalyticsTracker.reportKeyValueEvent("进入邀请好友通讯录页面", "来源", "邀请好友页面")
            startActivity<InviteContactsActivity>(
                    InviteExtras.CONTACT_LIST to contactList,
                    InviteExtras.TASK_SCORE to taskScore
            )
        }
    }

    object InviteContactNameComparator : Comparator<InviteContact> {
        /**
         * Plain String.compareTo is case-sensitive and compares UTF-16 code units, so "Bob" sorts
         * before "alice".
         */
        override fun compare(o1: InviteContact, o2: InviteContact): Int = o1.name.compareTo(o2.name)
    }

    object InviteRecordConverter : PositionedItemConverter<Any> {
        /**
         * The item is cast to SuccInviteInfo, matching the adapter's item type set in onCreate.
         */
        override fun convert(holder: ViewHolderHelper, t: Any?, pos: Int) = bindRecordRow(holder, t as InviteFriendInfo.SuccInviteInfo, pos)

        private fun bindRecordRow(holder: ViewHolderHelper,
                                  data: InviteFriendInfo.SuccInviteInfo, pos: Int) {
            // Rows alternate background colours: even positions (0, 2, ...) get the lighter
            // FAFAFA, odd positions get F0F0F0.
            if (pos % 2 == 0) {
                holder.view.setBackgroundColor(0xFFFAFAFA.toInt())
            } else {
                holder.view.setBackgroundColor(0xFFF0F0F0.toInt())
            }
            holder.setText2(R.id.tv_phone_num, data.inviteName)
            holder.setText2(R.id.tv_score, data.scoreGet)
            holder.setText2(R.id.tv_desc, data.date)
        }
    }

    object ContactsJsonMapper : Func1<List<ContactsUtil.ContactsInfo>, String> {
        override fun call(data: List<ContactsUtil.ContactsInfo>): String {
            // Each contact becomes {"name": ..., "tel_list": [...]}, and the whole array is
            // returned as one string. An empty contact list gives "[]".
            val array = JSONArray()
            data.forEach {
                val json = JSONObject()
                json.put("name", it.name)
                json.put("tel_list", JSONArray(it.phoneList))
                array.put(json)
            }
            return array.toString()
        }
    }

    object ContactsLookupMapper : Func1<String, Map<String, String>> {
        /**
         * Hands the contacts JSON string to ContactsUtil.buildParamMap; the map it returns becomes
         * the request params in requestCanInviteFriend.
         */
        override fun call(p: String): Map<String, String> = ContactsUtil.buildParamMap(p)
    }

}

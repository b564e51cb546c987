/*
 * Screen that collects a receiver name, phone, city and street address and posts them to redeem
 * the item whose id arrives as an intent extra. onCreate wires up the city picker, the clear icons
 * and the submit button, then refills the fields from a saved draft. Submitting runs the checks in
 * a fixed order and stops at the first one that fails. Every call to finish writes the current
 * fields back to the draft.
 */
package com.ralrevel.toc.module.integral

import android.os.Bundle
import android.os.Handler
import android.widget.EditText
import android.widget.ImageView
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.ExChangeInfo
import com.privetor.net.HttpHelper
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.util.bindLifecycle
import com.branerio.result.startActivityWithResult
import kotlinx.android.synthetic.main.activity_receive_address.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class ReceiveAddressActivity : NoFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_address)
        setupTitleBar("收货地址", R.drawable.left_arrow, 0)
        icon1.onClick { finish() }
        lin_sell_city.onClick {
            // The city picker opens with "getAll" set to false. A null or empty cityName leaves
            // the city already shown in place. The subscription is bound to this activity through
            // bindLifecycle.
            startActivityWithResult<GetAllCityActivity>("getAll" to false).subscribe({ intent ->
                val cityName = intent.getStringExtra("cityName")
                if (!cityName.isNullOrEmpty()) {
                    tv_sell_city.text = cityName
                }
            }) {
                it.printStackTrace()
            }.bindLifecycle(this@ReceiveAddressActivity)
        }
        bindClearButton(et_name, iv_name_cha)
        bindClearButton(et_tel, iv_phone_cha)
        tv_submit.onClick {
            validateAndSubmit()
        }
        restoreAddressDraft()
    }

    /**
     * Each field gets its own watcher and Handler. Tapping the icon empties the field, and the
     * watcher then calls hide on the icon.
     */
    private fun bindClearButton(editText: EditText, clearButton: ImageView) {
        editText.addTextChangedListener(AddressTextWatcher(clearButton, Handler()))
        clearButton.onClick { editText.setText("") }
    }

    /**
     * Each failed check shows its own toast and returns, so a request is sent only when all four
     * pass. The phone is checked with CommonUtils.isValidToken.
     */
    private fun validateAndSubmit() {
        if (et_name.text.isNullOrEmpty()) {
            showToast("请输入姓名")
            return
        }
        if (!CommonUtils.isValidToken(et_tel.text.toString())) {
            showToast("请输入正确手机号码")
            return
        }
        if (tv_sell_city.text.isNullOrEmpty()) {
            showToast("请选择所在城市")
            return
        }
        // The address is trimmed before its length is counted, so "  abcd  " has length 4 and is
        // rejected.
        if (et_address.text.isNullOrEmpty() || et_address.text.trim().length < 5) {
            showToast("请输入正确地址")
            return
        }
        // Throws if the activity was started without an "id" extra.
        val id = intent.getStringExtra("id")!!
        submitExchange(id)
    }

    /**
     * This runs on every exit, including the back arrow and the dismissal of the success dialog,
     * so the draft always holds the last values entered.
     */
    override fun finish() {
        super.finish()
        // Keep the entered address for the next visit
        saveAddressDraft()
    }

    /**
     * Each save replaces the whole map under "address_map".
     */
    private fun saveAddressDraft() {
        val map = HashMap<String, String>()
        map["address_name"] = et_name.text.toString()
        map["address_tel"] = et_tel.text.toString()
        map["address_city"] = tv_sell_city.text.toString()
        map["address_detail"] = et_address.text.toString()
        dataLoader.saveMap("address_map", map)
    }

    private fun restoreAddressDraft() {
        val map = dataLoader.loadMap("address_map")
        et_name.setText(map["address_name"])
        tv_sell_city.setText(map["address_city"])
        et_address.setText(map["address_detail"])
        // The phone comes from the draft first. If the draft has none, the username is used, but
        // only when isAppReady returns true.
        if (map["address_tel"].isNullOrEmpty()) {
            if (isAppReady()) {
                et_tel.setText(UserInfoHelper.getUsername())
            }
        } else {
            et_tel.setText(map["address_tel"])
        }
    }

    private fun submitExchange(id: String) {
        HttpHelper.newRequest(this)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("good_id", id)
                .addParam("receiver_tel", et_tel.text.toString())
                .addParam("receiver_name", et_name.text.toString())
                .addParam("address", Data.getCityProvinceName(Data.getCityID(tv_sell_city.text.toString())) + tv_sell_city.text.toString() + et_address.text)
                .setUrl("score/User_authorized/exchange")
                .post(object : HttpHelper.ResultCallback<JsonObjectInfo<ExChangeInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<ExChangeInfo>?) {
                        // The dialog cannot be cancelled. Its positive button opens
                        // MyChangeActivity, and dismissing it calls finish, which also saves the
                        // draft.
                        if (HttpHelper.isSuccess(info)) {
                            BaseDialogBuilder(this@ReceiveAddressActivity)
                                    .setTitle("兑换成功")
                                    .setMessage("我们将尽快发货，您可以到“积分商城-我的兑换”中查看商品！")
                                    .setPositiveText("前往查看")
                                    .setCancelable(false)
                                    .setPositiveListener { _ ->
                                        startActivity<MyChangeActivity>()
                                    }
                                    .setDismissListener { _ ->
                                        finish()
                                    }.create().show()
                        } else {
                            // The message is read through a safe call, so a null info does not
                            // throw here.
                            showToast(info?.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        showToast(msg)
                    }
                })
    }
}

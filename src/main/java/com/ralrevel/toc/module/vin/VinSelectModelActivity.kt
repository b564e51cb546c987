/*
 * Lets the user narrow the candidate models decoded from a VIN by tagging configuration items,
 * then confirm one model. onCreate requests the differing configs and the model list for the ids
 * in models. A tap on a config tag adds it to includeConfig, and a long press adds it to
 * excludeConfig. updateSelection then recomputes which models match and which tags the grid shows.
 * Tapping a model logs the choice to vin_collection and confirms it with VinOrderManager. The
 * result is either posted on EventBus when fromDjCode is 1–3, or shown in VinResultActivity.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.DrawableTextView
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.assess.AssessModelInfo
import com.privetor.data.vin.ModelDiffConfig
import com.privetor.data.vin.ModelDiffConfig.ModelInfo
import com.privetor.data.vin.VinResultInfo
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.JsonUtils
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.getColorCompat
import com.ralrevel.toc.util.getIntentIntExtra
import com.ralrevel.toc.util.getIntentStringExtra
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toJson
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 选择配置确定车型页面
 */
class VinSelectModelActivity : BaseActivity() {
    /**
     * Request code for the web compare page; onActivityResult only acts on results carrying this
     * code.
     */
    private val REQUEST_VIN_RESULT = 1000

    /**
     * vin码识别车型
     */
    private val models: String by lazy { getIntentStringExtra("models", "") }
    /**
     * Intent extras default to "" and 0. A fromDjCode of 1, 2 or 3 sends the confirmed model back
     * as an AssessModelInfo event, and any other value, including the default 0, opens
     * VinResultActivity instead.
     */
    private val orderId: String by lazy { getIntentStringExtra("order_id", "") }
    private val vin: String by lazy { getIntentStringExtra("vin", "") }
    private val fromDjCode: Int by lazy { getIntentIntExtra("fromDj", 0) }
    /**
     * Sentinel tag that markMissingConfigs appends. Selecting it clears every other include and
     * exclude, and it can't be long-pressed into excludeConfig.
     */
    private val noConfigText = "以上配置均无"
    /**
     * Tags the chosen model must have (tap) and must lack (long press). Taps and long presses move
     * a tag out of the other list, so one tag is never in both.
     */
    private val includeConfig: ArrayList<String> by lazy { ArrayList<String>() }
    private val excludeConfig: ArrayList<String> by lazy { ArrayList<String>() }
    /**
     * Starts as "1" and becomes "2" after any tap or long press on a config tag; it is sent as the
     * "type" of the vin_collection record.
     */
    private var requestType = "1"
    /**
     * Starts on modelList itself; updateSelection later swaps in filtered lists via updateModels.
     */
    private val modelAdapter: ModelListAdapter by lazy { ModelListAdapter(this, modelList) }
    /**
     * Colours each tag by state. Included wins over excluded, and a tag in neither list gets the
     * normal style.
     */
    private val configAdapter: SimpleListAdapter<String> by lazy {
        SimpleListAdapter<String>(this)
                .setLayoutId(R.layout.item_model_select_config)
                .setConverter(object : ItemConverter<Any> {
                    override fun convert(holder: ViewHolderHelper, item: Any) {
                        val config = item as String
                        val view = holder.findView<TextView>(R.id.tv_config)
                        view.text = config
                        val isIncluded = includeConfig.contains(config)
                        val isExcluded = excludeConfig.contains(config)
                        if (!isIncluded) {
                            if (isExcluded) {
                                view.setTextColor(getColorCompat(R.color.white))
                                view.setBackgroundResource(R.drawable.shape_model_config_unhave)
                            } else {
                                view.setTextColor(getColorCompat(R.color.gray_333333))
                                view.setBackgroundResource(R.drawable.shape_model_config_normal)
                            }
                        } else {
                            view.setTextColor(getColorCompat(R.color.yellow_ff6600))
                            view.setBackgroundResource(R.drawable.shape_model_config_selected)
                        }
                    }
                })
    }
    /**
     * Full result of loadModelDiffConfig. modelList holds every candidate, and allConfigs holds at
     * most 30 config names plus possibly the sentinel. Both are only appended to, once.
     */
    private val modelList = ArrayList<ModelInfo>()
    private val allConfigs = ArrayList<String>()
    /**
     * Preference key that is true until the user dismisses the long-press tip.
     */
    private val firstInKey = "vin_first_in"

    /**
     * Wires the two compare links, the clear button, both grids and the tip dialog, and starts
     * loading. The data only appears when the request returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vin_select_model)
        setupTitleBar("选择配置确定车型", R.drawable.left_arrow, 0)
        findViewById<ImageButton>(R.id.icon1).onClick { finish() }
        loadingDialog = LoadingDialog(this)
        val tip = SpannableString("无明显标配差异，试试对比详细配置 >")
        // Span 8..18 colours the text from the ninth character to the end, the "compare detailed
        // config >" part of the tip.
        tip.setSpan(ForegroundColorSpan(getColorCompat(R.color.blue_2a8cff)), 8, 18,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val toConfigView = findViewById<TextView>(R.id.tv_to_config_1)
        toConfigView.text = tip
        // Shared by both compare links. It sends the current selection's ids, so with no filter it
        // sends every id in models, and it refuses to open when that string is empty.
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                MobclickAgent.onEvent(this@VinSelectModelActivity, "click_vin_duibipeizhi")
                AnalyticsTracker.reportKeyValueEvent("车型识别对比配置", "来源", "选择车型页")
                val modelIds = selectedModelIds
                if (StringUtils.isEmpty(modelIds)) {
                    showToast("请选择车型")
                    return
                }
                startActivityForResult<SimpleWebViewActivity>(REQUEST_VIN_RESULT, "url" to (DataLoader.getServerURL() + "/h5pages/H5pages/c_contrast?model_id="
                        + modelIds + "&order_id=" + orderId + "&vin=" + vin + "&all_models=" + models + "&isVinRecognition=" + (fromDjCode != 0)))
            }
        }
        findViewById<TextView>(R.id.tv_to_config).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_to_config_1).setOnClickListener(listener)
        // Clearing both lists makes updateSelection take its no-filter branch, which restores all
        // models and all configs. The button disables itself until a tag is chosen again.
        findViewById<TextView>(R.id.tv_clean_config).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                view.isEnabled = false
                includeConfig.clear()
                excludeConfig.clear()
                updateSelection()
            }
        })
        val configGrid = findViewById<GridView>(R.id.gv_config)
        configGrid.setAdapter(configAdapter)
        val modelRecycler = findViewById<RecyclerView>(R.id.rv_model)
        modelRecycler.adapter = modelAdapter
        // Returns at once without a request if models is empty.
        loadModelDiffConfig(models)
        val dialogView = findViewById<DrawableTextView>(R.id.tv_dialog)
        dialogView.onClick { showNoConfigTip() }
        setupConfigGrid()
        // Shown automatically only until the dialog's button stores false under firstInKey.
        if (PrefsUtil.getBoolean(this, firstInKey, true)) {
            showNoConfigTip()
        }
        // Fixes the tag area at 204dp; the cast requires the frame's parent to be a LinearLayout.
        val layout = findViewById<FrameLayout>(R.id.fl_config)
        val layoutParams = layout.layoutParams
        (layoutParams as LinearLayout.LayoutParams).height = dip(204)
    }

    /**
     * The compare page may return a chosen model as vinInfo. It is routed like confirmModel,
     * except that no determineModel call is made. Any OK result that has data and vinInfo ends
     * with finish().
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VIN_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            val serializableExtra = data.getSerializableExtra("vinInfo") as VinResultInfo?
            if (serializableExtra == null) return
            // When the page flags isFromDj but fromDjCode is not 1–3, nothing is posted or opened,
            // yet the activity still finishes.
            if (data.getBooleanExtra("isFromDj", false)) {
                when (this.fromDjCode) {
                    1, 2, 3 -> {
                        val assessModelInfo = AssessModelInfo(fromDjCode).copyModelData(serializableExtra)
                        assessModelInfo.vin = vin
                        EventBus.getDefault().post(assessModelInfo)
                        setResult(RESULT_OK, Intent())
                    }
                }
            } else {
                startActivity<VinResultActivity>("vin" to vin,
                        "vinInfo" to serializableExtra,
                        "order_id" to orderId,
                        "models" to models)
                EventBus.getDefault().post(EventHolder.EventType.VIN_ORDER_LIST_REFRESH)
            }
            finish()
        }
    }

    /**
     * Tap rules, for example: include [A] plus a tap on the sentinel gives include [sentinel] and
     * exclude []. A later tap on A adds A and drops the sentinel. Tapping an excluded tag only
     * removes it from exclude, leaving it neutral.
     */
    private fun setupConfigGrid() {
        findViewById<GridView>(R.id.gv_config).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                requestType = "2"
                val config = configAdapter.getData().get(position) as String
                if (config == noConfigText) {
                    if (!includeConfig.contains(config)) {
                        includeConfig.clear()
                        includeConfig.add(noConfigText)
                        excludeConfig.clear()
                    } else {
                        includeConfig.remove(config)
                    }
                } else {
                    if (includeConfig.contains(config)) {
                        includeConfig.remove(config)
                    } else {
                        if (!excludeConfig.contains(config)) {
                            includeConfig.add(config)
                        }
                        // Choosing any real tag cancels the sentinel, since "none of the above"
                        // can't hold together with a required item.
                        includeConfig.remove(noConfigText)
                    }
                    excludeConfig.remove(config)
                }
                updateSelection()
            }
        })
        // 长按表示该车无此配置
        findViewById<GridView>(R.id.gv_config).setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
            // Long press toggles the tag in excludeConfig. The sentinel returns false, so that
            // long press is left unconsumed and changes nothing.
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                requestType = "2"
                val config = configAdapter.data[position] as String
                if (config == noConfigText) {
                    return false
                }
                if (!excludeConfig.contains(config)) {
                    excludeConfig.add(config)
                    includeConfig.remove(config)
                } else {
                    excludeConfig.remove(config)
                }
                updateSelection()
                return true
            }
        })
        // i is the adapter position of the tapped model and is sent as the 1-based model_index.
        modelAdapter.setItemClickListener { modelInfo, i ->
            val vinInfo = VinResultInfo().copyFromModelInfo(modelInfo)
            submitVinCollection(modelInfo, i) //vin采集记录
            confirmModel(modelInfo.model_id, vinInfo)
        }
    }

    /**
     * Marks each model's isSelected and counts the matches. With the sentinel included, a model
     * matches only if it has none of the grid's current tags. Otherwise it must contain every
     * include and no exclude, or, with no includes, just lack every exclude. Example: exclude [B],
     * params [A,B] leaves remaining [B], so it is unselected; params [A,C] leaves remaining empty,
     * so it is selected. Models with null parameters keep their old flag and aren't counted.
     */
    private fun updateSelection() {
        var matchedCount = 0
        for (info in modelList) {
            val parameters = info.parameters
            if (parameters != null) {
                val remaining = ArrayList(parameters)
                if (includeConfig.contains(noConfigText)) {
                    // 选中"以上配置均无"时，只保留不含任何列出配置的车型
                    remaining.retainAll(configAdapter.getData() as List<String>)
                    info.isSelected = remaining.isEmpty()
                    if (info.isSelected) matchedCount++
                    continue
                }
                remaining.retainAll(excludeConfig)
                val matchesInclude = !includeConfig.isEmpty() && parameters.containsAll(includeConfig) && remaining.isEmpty()
                if (matchesInclude) {
                    matchedCount++
                    info.isSelected = matchesInclude
                    continue
                }
                val matchesExcludeOnly = if (excludeConfig.isNotEmpty() && includeConfig.isEmpty() && remaining.isEmpty()) 1 else 0
                val selected = matchesInclude || matchesExcludeOnly != 0
                info.isSelected = selected
                if (info.isSelected) {
                    matchedCount++
                }
            }
        }
        // With no filter every model's flag has just been set false, so the full lists and total
        // count are shown instead.
        if (includeConfig.isEmpty() && excludeConfig.isEmpty()) {
            val cleanView = findViewById<TextView>(R.id.tv_clean_config).apply { isEnabled = false }
            modelAdapter.updateModels(modelList)
            configAdapter.setData(allConfigs)
            val toConfigView = findViewById<TextView>(R.id.tv_to_config).apply { visibility = View.VISIBLE }
            val tagView = findViewById<TextView>(R.id.tv_tag).apply {
                text = NumberUtils.toHtmlText("已匹配出<font color='#ff6600'>${modelList.size}</font>款车型")
            }
        } else {
            val tagView = findViewById<TextView>(R.id.tv_tag).apply {
                text = NumberUtils.toHtmlText("已匹配出<font color='#ff6600'>${matchedCount}</font>款车型")
            }
            // INVISIBLE rather than GONE keeps the layout stable. Comparing only makes sense with
            // at least two matches.
            val toConfigView = findViewById<TextView>(R.id.tv_to_config).apply { visibility = if (matchedCount > 1) View.VISIBLE else View.INVISIBLE }
            val cleanView = findViewById<TextView>(R.id.tv_clean_config).apply { isEnabled = true }
            val selectedModels = modelList.filter { it.isSelected }
            // No model matches, so the grid shrinks to just the chosen tags, includes first, so
            // the user can undo them.
            if (selectedModels.isEmpty()) {
                val chosenConfigs = ArrayList(includeConfig)
                chosenConfigs.addAll(excludeConfig)
                configAdapter.setData(chosenConfigs)
                modelAdapter.updateModels(selectedModels)
                return
            }
            // 只展示选中车型之间有差异的配置
            val set = LinkedHashSet<String>()
            val first = selectedModels[0]
            val parameters = first.parameters
            val commonParams = ArrayList(parameters)
            for (info in selectedModels) {
                val infoParameters = info.parameters
                commonParams.retainAll(infoParameters)
                set.addAll(info.parameters)
            }
            set.removeAll(commonParams)
            val diffConfigs = ArrayList<String>(set)
            diffConfigs.retainAll(allConfigs)
            diffConfigs.removeAll(excludeConfig)
            diffConfigs.removeAll(includeConfig)
            diffConfigs.addAll(0, excludeConfig)
            diffConfigs.addAll(0, includeConfig)
            // The sentinel is offered again only while nothing is required, and it is checked
            // against the selected models only.
            if (includeConfig.isEmpty()) markMissingConfigs(diffConfigs, selectedModels)
            configAdapter.setData(diffConfigs)
            modelAdapter.updateModels(selectedModels)
            findViewById<RecyclerView>(R.id.rv_model).scrollToPosition(0)
        }
    }

    /**
     * With no filter this is the raw models extra. Otherwise it comma-joins the non-empty
     * model_ids of the models currently in the adapter, e.g. [12, 34] gives "12,34". It throws
     * UnsupportedOperationException when none of them has an id.
     */
    private val selectedModelIds: String
        get() {
            if (includeConfig.isEmpty() && excludeConfig.isEmpty()) return models
            val adapterModels = modelAdapter.getModels()
            val withIds = ArrayList<ModelInfo>()
            for (model in adapterModels) {
                if (StringUtils.isNotEmpty(model.model_id)) {
                    withIds.add(model)
                }
            }
            val ids = ArrayList<String>()
            for (info in withIds) {
                ids.add(info.model_id)
            }
            val iterator = ids.iterator()
            if (!iterator.hasNext()) {
                throw UnsupportedOperationException("Empty collection can't be reduced.")
            }
            var joined: Any = iterator.next()
            while (iterator.hasNext()) {
                val id = iterator.next()
                joined = "${joined},${id}"
            }
            return joined.toString()
        }

    /**
     * Fire-and-forget log of how the model was chosen, and both callbacks ignore the outcome.
     * sel_config leaves out the sentinel, models holds the ids still selected, and all_models
     * holds every candidate id.
     */
    private fun submitVinCollection(info: ModelInfo, i: Int) {
        val selectedConfigs = ArrayList<String>()
        for (config in includeConfig) {
            if (config != noConfigText) selectedConfigs.add(config)
        }
        HttpHelper.newRequest(this)
                .setUrl(DataLoader.getOpenURL() + "api/util/vin_collection")
                .relativeToRoot()
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParam("user_id", UserInfoHelper.getUserId())
                .addParam("model_index", (i + 1).toString()) //那第几个确定的车型
                .addParam("model_id", info.model_id)
                .addParam("sel_config", selectedConfigs.toJson()) //已选配置
                .addParam("un_config", excludeConfig.toJson()) //未选配置
                .addParam("models", modelList.filter { it.isSelected }.map { it.model_id }.toJson())
                .addParam("vin", vin)
                .addParam("all_models", modelList.map { it.model_id }.toJson())
                .addParam("type", requestType) //操作记录类型
                .post(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                    override fun onSuccess(o1: com.google.gson.JsonObject?) {
                    }

                    override fun onFailed(msg: String?) {
                    }
                })
    }

    /**
     * The loading dialog is dismissed on every path: success, a status of false with the server's
     * msg, and a network error. Only a true status routes the result and finishes.
     */
    private fun confirmModel(modelId: String, vinInfo: VinResultInfo) {
        loadingDialog.show()
        VinOrderManager.determineModel(this, modelId, orderId,
                { response ->
                    if (JsonUtils.getBoolean(response, "status")) {
                        when (this.fromDjCode) {
                            1, 2, 3 -> {
                                val assessModelInfo = AssessModelInfo(fromDjCode).copyModelData(vinInfo)
                                assessModelInfo.vin = vin
                                EventBus.getDefault().post(assessModelInfo)
                                setResult(RESULT_OK, Intent())
                            }
                            else -> {
                                startActivity<VinResultActivity>("vin" to vin,
                                        "vinInfo" to vinInfo,
                                        "order_id" to orderId,
                                        "models" to models)
                                EventBus.getDefault().post(EventHolder.EventType.VIN_ORDER_LIST_REFRESH)
                            }
                        }
                        loadingDialog.dismiss()
                        finish()
                    } else {
                        loadingDialog.dismiss()
                        showToast(JsonUtils.getString2(response, "msg"))
                    }
                }, { message ->
            showToast("似乎已经断开网络连接")
            loadingDialog.dismiss()
        })
    }

    /**
     * Asks for up to 30 differing configs for the given model ids. Because both lists are appended
     * to, this relies on being called once, from onCreate.
     */
    private fun loadModelDiffConfig(modelId: String) {
        if (StringUtils.isEmpty(modelId)) return
        loadingDialog.show()
        HttpHelper.newRequest(this)
                .setUrl("util/vin/model_diff_config")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("diff_count", "30")
                .addParam("modelId", modelId)
                .post(object : HttpHelper.ResultCallback<JsonObject>(){
                    override fun onSuccess(result: JsonObject?) {
                        val obj = result as JsonObject
                        loadingDialog.dismiss()
                        val model = BaseModel(obj.toString())
                        if (model.status) {
                            val data = model.data
                            val gson = Gson()
                            // ModelDiffConfig is not generic, so the token's type is a plain Class
                            // rather than a ParameterizedType, and the else branch supplies
                            // rawType.
                            val type = object : TypeToken<ModelDiffConfig>() {

                            }.type
                            val rawType: Type
                            if (type is ParameterizedType && GsonTypes.hasResolvableRawType(type)) {
                                rawType = type.rawType
                            } else {
                                rawType = GsonTypes.getRawTypeOf(type)
                            }
                            val config = gson.fromJson<ModelDiffConfig>(data, rawType) as ModelDiffConfig
                            val diff_config = config.diff_config ?: emptyList()
                            // Caps the grid at 30 tags even if the server sends more.
                            if (diff_config.size > 30) {
                                allConfigs.addAll(diff_config.subList(0, 30))
                            } else {
                                allConfigs.addAll(diff_config)
                            }
                            modelList.addAll(config.model_list)
                            val tagView = findViewById<TextView>(R.id.tv_tag).apply {
                                text = NumberUtils.toHtmlText("已匹配出<font color='#ff6600'>${modelList.size}</font>款车型")
                            }
                            // With nothing to compare, the grid and its compare link are hidden,
                            // and the inline compare tip under the model list is shown instead.
                            if (allConfigs.isEmpty()) {
                                modelAdapter.notifyDataSetChanged()
                                show(findViewById<TextView>(R.id.tv_to_config_1))
                                hide(findViewById<TextView>(R.id.tv_to_config))
                                hide(findViewById<GridView>(R.id.gv_config))
                                return
                            }
                            markMissingConfigs(allConfigs)
                            configAdapter.setData(allConfigs)
                            modelAdapter.notifyDataSetChanged()
                        } else {
                            showToast(model.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        loadingDialog.dismiss()
                        showToast(msg)
                    }
                })
    }

    /**
     * 若有车型不含列表中任何未排除的配置，则在列表末尾加上"以上配置均无"
     */
    private fun markMissingConfigs(configs: ArrayList<String>, models: List<ModelInfo> = modelList): ArrayList<String> {
        if (configs.contains(noConfigText)) return allConfigs
        val candidates = ArrayList<String>(configs)
        candidates.removeAll(excludeConfig)
        val paramLists = ArrayList<List<String>>()
        for (info in models) {
            paramLists.add(info.parameters!!)
        }
        val missing = ArrayList<List<String>>()
        for (params in paramLists) {
            val matched = ArrayList<String>()
            for (param in params) {
                if (candidates.contains(param)) {
                    matched.add(param)
                }
            }
            if (matched.isEmpty()) {
                missing.add(params)
            }
        }
        if (!missing.isEmpty()) {
            configs.add(noConfigText)
        }
        return configs
    }

    /**
     * Every exit reports RESULT_OK with an empty Intent, including the back arrow, and this
     * replaces any result set earlier.
     */
    override fun finish() {
        setResult(RESULT_OK, Intent())
        super.finish()
    }

    /**
     * Not cancelable, so it closes only through its positive action. That action also stops
     * onCreate from showing it automatically again.
     */
    private fun showNoConfigTip() {
        val dialog = BaseDialogBuilder(this)
                .setTitle("长按表示该车无此配置")
                .setContentView(View.inflate(this, R.layout.layout_vin_select_model_dialog, null))
                .setPositiveText("我知道了")
                .setCancelable(false)
                .setPositiveListener(View.OnClickListener { PrefsUtil.putBoolean(this, firstInKey, false) })
                .hideButtons()
                .create()
        dialog.show()
    }
}

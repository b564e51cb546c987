/*
 * Lets the user pick a city and then one of its districts, and returns both to the caller as an
 * activity result. initData reads the cached city list off the main thread, fills the city list
 * and the letter bar, and opens the district drawer for the city whose id came in the starting
 * intent. Tapping a city opens the drawer, and loadDistricts turns the repository's callbacks into
 * a suspend call before the district list is filled. A district tap or a search-screen result both
 * end in finishWithResult.
 */
package com.ralrevel.toc.module.selector

import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import butterknife.R as ButterknifeR
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.CityAdapter
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.data.CityInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.helper2.CacheHelper
import com.ralrevel.toc.helper2.DistrictRepository
import com.ralrevel.toc.module.sellcar.SellCarSearchCityActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.activityScope
import com.ralrevel.toc.util.bindToActivity
import com.branerio.result.startActivityWithResult
import kotlinx.android.synthetic.main.activity_sellcar_city_selector.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import org.jetbrains.anko.sdk25.coroutines.onClick

class SellCarCitySelectorActivity : NewBaseActivity() {

    private var cityAdapter: CityAdapter? =
        null

    override fun onContentReady() {
        setupTitleBar(
            "选择地区",
            R.drawable.left_arrow,
            0
        )

        fl_search.onClick {
            Tracker().putParam("操作", "点击选择地区页面顶部按钮")
                .onEvent("进入卖车页地区搜索页面")

            // The search screen's city and district are passed straight on as this screen's own
            // result, without going through the drawer.
            startActivityWithResult<SellCarSearchCityActivity>()
                .subscribe({
                    val cityInfo = it.getParcelableExtra<Parcelable>("cityInfo") as CityInfo
                    val districtInfo = it.getParcelableExtra<Parcelable>("districtInfo") as DistrictInfo
                    finishWithResult(
                        cityInfo,
                        districtInfo
                    )
                }, { it.printStackTrace() })
                .bindToActivity(this@SellCarCitySelectorActivity)
        }

        val footView = layoutInflater.inflate(R.layout.limited_city_footer, null)
        city_list.addFooterView(footView)

        city_list.setOnItemClickListener { _, _, i, _ ->
            val adapter = city_list.adapter ?: return@setOnItemClickListener
            val item = adapter.getItem(i)
            // The footer row added above yields no CityInfo, so tapping it does nothing.
            if (item !is CityInfo) return@setOnItemClickListener
            openDistrictDrawer(item)
        }

        // The drawer stays locked closed until a city is chosen, so it cannot be swiped open
        // empty; the listener locks it again each time it closes.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer_layout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        })

        slide_bar.setOnTouchLetterChangeListenner { _, s ->
            val position = cityAdapter?.getPositionForSection(s) ?: 0
            city_list.setSelection(position)
        }
    }

    private fun openDistrictDrawer(item: CityInfo) {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        drawer_layout.openDrawer(district_list)

        activityScope().launch {
            val districtList = loadDistricts(item)
            // Skips touching views if the activity's scope was cancelled while districts loaded.
            if (!isActive) return@launch
            district_list.adapter = SimpleListAdapter<DistrictInfo>(this@SellCarCitySelectorActivity)
                .setItems(districtList)
                .setLayoutId(R.layout.item_cityinfo_listview_layout)
                .setConverter { holder, districtInfo: DistrictInfo ->
                    holder.setText(
                        ButterknifeR.id.text,
                        districtInfo.districtName
                    )
                    // The whole row is clickable and returns the tapped city together with this
                    // district.
                    holder.getView().setOnClickListener {
                        finishWithResult(item, districtInfo)
                    }
                }
        }
    }

    /**
     * Returns an empty list when the repository reports null. On an error it shows the message and
     * cancels the continuation, so the launching coroutine ends there and the district list keeps
     * its earlier adapter.
     */
    suspend fun loadDistricts(item: CityInfo): List<DistrictInfo> =
        suspendCancellableCoroutine { continuation ->

            hideEmptyView()
            DistrictRepository.fetchDistricts(
                item.id.toString(),
                { list: List<DistrictInfo>? ->
                    dismissProgress()
                    continuation.resume(list ?: emptyList())
                },
                { message: String? ->
                    dismissProgress()
                    showToast(message)
                    continuation.cancel()
                }
            )

            // drop the pending request once the coroutine is cancelled
            continuation.invokeOnCancellation {
                // This cancels every request tagged with DistrictRepository, not only
                // this city's request.
                HttpHelper.cancelByTag(DistrictRepository)
            }
        }

    private fun finishWithResult(
        cityInfo: CityInfo?,
        districtInfo: DistrictInfo?
    ) {
        val result = Intent().apply {
            putExtra("cityInfo", cityInfo as Parcelable)
            // A district with id 0 or less is left out, so the caller then receives only the city.
            if (districtInfo != null && districtInfo.districtId > 0) {
                putExtra("districtInfo", districtInfo as Parcelable)
            }
        }
        setResult(RESULT_OK, result)
        finish()
    }

    override fun initData() {
        activityScope().launch {
            // The cache is read on the IO dispatcher; the rest of the block runs back in the
            // activity's scope.
            val localLimitedCityList = withContext(Dispatchers.IO) {
                CacheHelper.getSellCarCityList()
            }
            if (!isActive) return@launch

            cityAdapter = CityAdapter(this@SellCarCitySelectorActivity, localLimitedCityList)
            city_list.adapter = cityAdapter

            if (localLimitedCityList != null) {
                // If no cityId was passed, -1 is searched for, so a city opens only if one has
                // that id.
                val cityId = intent.getIntExtra("cityId", -1)
                // The search runs over a copy of the cached list.
                val city = ArrayList(localLimitedCityList).find { it.id == cityId }
                city?.apply {
                    openDistrictDrawer(this)
                    // Besides opening its districts, the list scrolls to the preselected city.
                    city_list.setSelection(cityAdapter!!.getPositionOfCity(this))
                }
            }
            // The letter bar gets the adapter's sections only after the adapter exists, so both
            // always describe the same list.
            slide_bar.letters = cityAdapter!!.sections
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_sellcar_city_selector
    }
}

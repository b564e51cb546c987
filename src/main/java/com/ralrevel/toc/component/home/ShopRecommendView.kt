/*
 * Shows a looping horizontal carousel of promoted dealers followed by one invest page, with a page
 * counter and a row of dots. setPromoteDealerInfo loads the data, refreshes the ViewPager2 adapter
 * and lands on the first dealer. The adapter pads the real pages with one copy at each end, and
 * the page callback jumps from a copy to its real page once scrolling stops, so swiping wraps
 * around. A Handler task advances one page every 3 seconds; it pauses while dragging, detached or
 * without window focus, and restarts when the pager goes idle.
 */
package com.ralrevel.toc.component.home

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.ralrevel.toc.data.home_v2.PromoteDealerInfo
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.show
import org.jetbrains.anko.dip

class ShopRecommendView : LinearLayout {
    private lateinit var currentPosText: TextView
    private lateinit var totalCountText: TextView
    private lateinit var viewPager: ViewPager2
    private lateinit var containerLayout: LinearLayout
    private var listener: ShopRecommendListener? = null
    /**
     * Adapter position of the last selected page, read when scrolling settles to decide whether a
     * looping copy must be swapped for its real page.
     */
    private var currentPosition: Int = 0
    private val viewTypeDefault = 1
    private val viewTypeItem = 2
    /**
     * Until setPromoteDealerInfo runs, dealerList is empty and the pager shows only the invest
     * page, bound from this default instance.
     */
    private var dealerInfo: PromoteDealerInfo = PromoteDealerInfo()
    private var dealerList: ArrayList<PromoteDealerInfo.DealerInfo> = ArrayList()
    /**
     * One dot per real page, dealers plus the invest page, in page order; updateDots indexes into
     * it by that order.
     */
    private val dotViews = ArrayList<ImageView>()

    private val handler = Handler()
    /**
     * Moves one page forward and reposts itself every 3000 ms, so it keeps running until
     * stopAutoScroll removes it; after the last copy, the idle callback wraps the pager back.
     */
    private val autoScrollTask = object : Runnable {
        override fun run() {
            viewPager.currentItem = viewPager.currentItem + 1
            handler.postDelayed(this, 3000)
        }
    }
    /**
     * Number of looping copies: position 0 repeats the invest page and the last position repeats
     * the first dealer.
     */
    private val extraPageCount = 2


    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_shop_recommend, this, true)
        currentPosText = contentView.findViewById(R.id.tv_current_pos)
        totalCountText = contentView.findViewById(R.id.tv_total_count)
        viewPager = contentView.findViewById(R.id.vp2)
        containerLayout = contentView.findViewById(R.id.ll_container)
        initViewPager()
    }

    private fun initViewPager() {
        // Page layout for n dealers: 0 is a copy of the invest page, 1..n are dealers, n+1 is the
        // invest page and n+2 is a copy of dealer 0; n = 3 gives 6 pages.
        viewPager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val viewHolder: RecyclerView.ViewHolder
                if (viewType == viewTypeDefault) {
                    val contentView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_shop_recommend_default, parent, false)
                    viewHolder = InvestViewHolder(contentView)
                } else {
                    val contentView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_shop_recommend_item, parent, false)
                    viewHolder = ItemViewHolder(contentView)
                }
                return viewHolder
            }

            override fun getItemCount(): Int {
                // With no dealers only the invest page exists and no looping copies are added.
                var count = 1
                if (dealerList.size > 0) {
                    // dealers, the invest page and two extra pages used for looping
                    count = dealerList.size + 1 + extraPageCount
                }
                return count
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Maps a position to a dealerList index: the last copy maps to dealer 0 and 1..n
                // map to 0..n-1; example n = 3, position 5 gives 0 and position 2 gives 1.
                val lastPosition = dealerList.size + extraPageCount
                var realPosition = if (position == lastPosition) {
                    0
                } else {
                    if (position - 1 < 0) 0 else position - 1
                }
                if (holder is ItemViewHolder) {
                    val currentDealer = dealerList[realPosition]
                    // The link is captured on each bind, so a recycled holder reports the dealer
                    // it currently shows.
                    holder.itemView.setThrottledClickListener {
                        listener?.onDealerClick(currentDealer.link)
                    }
                    holder.avatarView.loadImage(
                        currentDealer.headImg, R.drawable.img_head_portrait_user
                    )
                    holder.shopNameView.text = currentDealer.name
                    val city = currentDealer.address
                    // An empty address hides both the city value and its label.
                    if (city.isEmpty()) {
                        holder.cityView.hide()
                        holder.cityTitleView.hide()
                    } else {
                        holder.cityView.show()
                        holder.cityTitleView.show()
                        holder.cityView.text = city
                    }
                    val onSaleCount = currentDealer.saleCarCount
                    // A negative result from NumberUtils.parseInt shows zero; otherwise the
                    // original string is shown unchanged with the unit suffix.
                    if (NumberUtils.parseInt(onSaleCount) >= 0) {
                        holder.onSaleCountView.text = onSaleCount + "辆"
                    } else {
                        holder.onSaleCountView.text = "0辆"
                    }
                    // A new three-column layout manager is set on every bind, with vertical
                    // scrolling turned off.
                    holder.picList.layoutManager = object : GridLayoutManager(context, 3) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    val carList = currentDealer.carImg
                    // An empty list gets one empty entry so the grid still shows one cell; this
                    // changes the dealer's own list, so later binds add nothing more.
                    if (carList.isEmpty()) {
                        carList.add("")
                    }
                    holder.picList.adapter = RPAdapter<String>(context)
                        .setLayoutId(R.layout.layout_shop_recommend_car_item).setItems(carList)
                        .setConverter(CarImageConverter)
                    // A finger lift on the thumbnail grid also clicks the page, so it reaches
                    // onDealerClick like a tap elsewhere on the page.
                    holder.picList.setOnTouchListener(ItemTouchListener(holder))
                } else if (holder is InvestViewHolder) {
                    val currentInvestInfo = dealerInfo.investInfo
                    holder.itemView.setThrottledClickListener {
                        listener?.onInvestClick(currentInvestInfo.link)
                    }
                    // Empty title and subtitle fall back to fixed placeholder text.
                    holder.titleView.text =
                        if (currentInvestInfo.title.isEmpty()) "虚位以待" else currentInvestInfo.title
                    holder.subtitleView.text =
                        if (currentInvestInfo.subtitle.isEmpty()) "期待更多的车商加入" else currentInvestInfo.subtitle
                }
            }

            override fun getItemViewType(position: Int): Int {
                // Position 0 and itemCount - 2 (n+1) are invest pages; with no dealers itemCount -
                // 2 is -1, so only position 0 matches.
                return if (position == 0 || position == itemCount - extraPageCount) viewTypeDefault else viewTypeItem
            }
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        // Auto-scroll restarts whenever scrolling settles, whether it ended a drag
                        // or an automatic step.
                        startAutoScroll()
                        // jump from a looping page to the matching real page
                        if (currentPosition == 0) {
                            // Without animation the swap triggers onPageSelected again, and
                            // updatePosition maps both pages to the same number, so the counter
                            // does not change; with n = 3, idle on 5 jumps to 1, both shown as 1.
                            viewPager.setCurrentItem(dealerList.size + 1, false)
                        } else if (currentPosition == dealerList.size + extraPageCount) {
                            viewPager.setCurrentItem(1, false)
                        }
                    }
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        // Pausing during a drag keeps the timer from moving the page under the
                        // finger.
                        stopAutoScroll()
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only records the position; the swap to the real page waits for
                // SCROLL_STATE_IDLE.
                currentPosition = position
                updatePosition(currentPosition)
            }
        })
    }

    fun setShopRecommendListener(listener: ShopRecommendListener) {
        this.listener = listener
    }

    fun setPromoteDealerInfo(info: PromoteDealerInfo) {
        this.dealerInfo = info
        this.dealerList = info.dealerList as ArrayList<PromoteDealerInfo.DealerInfo>
        // Every page, copies included, fits within the offscreen limit; with no dealers the limit
        // is 2.
        viewPager.offscreenPageLimit = dealerList.size + extraPageCount
        // Stopped before the refresh so the timer cannot advance the pager between the data change
        // and the reset to page 1.
        stopAutoScroll()
        viewPager.adapter?.notifyDataSetChanged()
        if (dealerList.isNotEmpty()) {
            // Page 1 is the first real dealer, not the looping copy at 0.
            viewPager.setCurrentItem(1, false)
            startAutoScroll()
            initDots()
        } else {
            // With no dealers, dots are removed and the counter reads 1 of 1 for the invest page.
            containerLayout.removeAllViews()
            dotViews.clear()
            currentPosText.text = "1"
        }
        // The total counts the invest page as well: 3 dealers show 4.
        totalCountText.text = "${dealerList.size + 1}"
    }

    private fun initDots() {
        containerLayout.removeAllViews()
        dotViews.clear()
        for (i in 0 until dealerList.size + 1) {
            val imageView = ImageView(context)
            val width = context.dip(5)
            val height = context.dip(5)
            val layoutParam = LayoutParams(width, height)
            // Margins are raw pixels, while the dot size is 5 dp.
            layoutParam.setMargins(5, 5, 5, 0)
            imageView.layoutParams = layoutParam
            containerLayout.addView(imageView)
            dotViews.add(imageView)
        }
        // The first dot starts highlighted, matching page 1.
        updateDots(0)
    }

    private fun updateDots(position: Int) {
        for (dotView in dotViews) {
            // Compares by reference, so only the dot at position is focused; position must lie
            // within dotViews.
            if (dotView == dotViews[position]) {
                dotView.setImageResource(R.drawable.home_shop_recommend_dots_focused)
            } else {
                dotView.setImageResource(R.drawable.home_shop_recommend_dots_unfocused)
            }
        }
    }

    private fun updatePosition(position: Int) {
        // Turns an adapter position into a page number from 1 to n+1: the invest copy at 0 becomes
        // n+1 and the dealer copy at n+2 becomes 1; with n = 3, positions 0 and 4 give 4, position
        // 5 gives 1.
        var realPosition = when {
            position == 0 -> {
                dealerList.size + 1
            }
            position == (dealerList.size + extraPageCount) -> {
                1
            }
            else -> {
                position
            }
        }
        currentPosText.text = "$realPosition"
        // Subtracts one for a 0-based dot index; for pages 1..n+1 the modulo leaves it unchanged,
        // so with n = 3, page 4 gives dot 3.
        updateDots((realPosition - 1) % (dealerList.size + 1))
    }

    private fun startAutoScroll() {
        // Removing first keeps at most one pending task, so starts from idle, focus and data
        // changes do not stack up.
        stopAutoScroll()
        handler.postDelayed(autoScrollTask, 3000)
    }

    private fun stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without focus the start is left to onWindowFocusChanged.
        if (hasWindowFocus()) {
            startAutoScroll()
        }
    }

    override fun onDetachedFromWindow() {
        // Stopped before detaching so the pending task cannot move a detached pager.
        stopAutoScroll()
        super.onDetachedFromWindow()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Pauses while the window lacks focus and resumes when focus returns.
        if (hasWindowFocus) {
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
    }

    private inner class InvestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val subtitleView = itemView.findViewById<TextView>(R.id.tv_subtitle)
    }

    /**
     * Views of a dealer page; picList holds the car thumbnail grid.
     */
    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView = itemView.findViewById<ImageView>(R.id.iv_avatar)
        val shopNameView = itemView.findViewById<TextView>(R.id.tv_shop_name)
        val cityView = itemView.findViewById<TextView>(R.id.tv_shop_city)
        val cityTitleView = itemView.findViewById<TextView>(R.id.tv_city_title)
        val onSaleCountView = itemView.findViewById<TextView>(R.id.tv_on_sale_count)
        val picList = itemView.findViewById<RecyclerView>(R.id.rv_shop_pic)
    }

    /**
     * Receives the tapped page's link: onDealerClick for dealer pages, copy included, and
     * onInvestClick for invest pages.
     */
    interface ShopRecommendListener {
        fun onDealerClick(link: String)
        fun onInvestClick(link: String)
    }
}

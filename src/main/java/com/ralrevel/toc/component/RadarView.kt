/*
 * Draws a radar chart that has one axis per RadarData item, centred in the view. setDataList
 * stores the items and works out the angle between axes. onSizeChanged sets the chart radius from
 * the view size. onDraw moves the origin to the centre and then draws three layers in order: the
 * grid rings and spokes, the text labels outside the rings, and the filled data polygon. Nothing
 * is drawn until at least three items have been set.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.privetor.data.RadarData
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import kotlin.math.cos
import kotlin.math.sin

class RadarView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val shapeColor = 0xFFFF9702.toInt()
    /**
     * Full scale for percentage: an item with percentage 100 reaches the outer ring, and one above
     * 100 lands outside it.
     */
    private val maxValue = 100f
    /**
     * Angle in radians between neighbouring axes. It stays 0 until setDataList runs.
     */
    private var angleStep = 0f
    private val gridColor = 0xFFCCCCCC.toInt()

    /**
     * 格网的线条粗细
     */
    private val gridStrokeWidth =0.5f
    private lateinit var gridPaint:Paint
    /**
     * Radius of the outer grid ring in pixels. It stays 0 until the view is first sized.
     */
    private var radius = 0f

    private lateinit var shapePaint:Paint

    private var viewWidth = 0

    /**
     * 形状的线条粗细
     */
    private val shapeStrokeWidth =1f
    private var viewHeight = 0

    private lateinit var titlePaint:Paint

    private lateinit var valueTextPaint:Paint
    private lateinit var subTitlePaint:TextPaint

    /**
     * Starts empty, so hasEnoughData fails and onDraw draws nothing until setDataList is called.
     */
    private var dataList =ArrayList<RadarData>()

    init {
        initPaints()
    }

    private fun initPaints() {
        //定义格网画笔
        gridPaint=Paint()
        gridPaint.isAntiAlias=true
        gridPaint.color=gridColor
        gridPaint.style=Paint.Style.STROKE
        //定义形状画笔
        shapePaint=Paint()
        shapePaint.isAntiAlias=true
        shapePaint.color=shapeColor
        shapePaint.style=Paint.Style.FILL_AND_STROKE
        //标题画笔
        titlePaint=Paint()
        titlePaint.isAntiAlias = true
        titlePaint.textSize = context.sp(14).toFloat()
        titlePaint.style = Paint.Style.FILL
        titlePaint.color = 0xFF333333.toInt()
        titlePaint.typeface = Typeface.create(
            Typeface.DEFAULT,
            Typeface.BOLD
        )
        //值的画笔
        valueTextPaint=Paint()
        valueTextPaint.isAntiAlias = true
        valueTextPaint.textSize = context.sp(14).toFloat()
        valueTextPaint.style = Paint.Style.FILL
        valueTextPaint.color = 0xFFFF6600.toInt()
        valueTextPaint.typeface = Typeface.create(
            Typeface.DEFAULT,
            Typeface.BOLD
        )
        //参照物的画笔
        subTitlePaint=TextPaint()
        subTitlePaint.isAntiAlias = true
        subTitlePaint.textSize = context.sp(11).toFloat()
        subTitlePaint.style = Paint.Style.FILL
        subTitlePaint.color = 0xFF666666.toInt()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The integer division truncates before the float scale is applied. For example, with
        // w=1000 and h=1200 the smaller side is 1000, 1000/3 gives 333, and 333*0.8 gives 266.4.
        radius = h.coerceAtMost(w) / 3 * 0.8f
        viewWidth = w
        viewHeight = h
        postInvalidate()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override  fun onDraw(canvas: Canvas) {
        //改变画布的位置
        canvas.translate(viewWidth / 2f, viewHeight / 2f)
        if (!hasEnoughData()) {
            return
        }
        // The order sets the layering: the grid goes first, the labels next, and the data shape is
        // painted over both.
        drawGrid(canvas)
        drawLabels(canvas)
        drawDataShape(canvas)
    }
    /**
     * 画格网
     * @param canvas
     */
    private  fun drawGrid(canvas: Canvas) {
        // Converts the dp width to whole pixels on every draw.
        gridPaint.strokeWidth = context.dip(gridStrokeWidth).toFloat()
        //定义格网形状路径
        val gridPath = Path()
        val gridLinePath = Path()
        //每格的半径
        val gapRadius: Float = radius / 3
        // Draws four rings at 0, 1/3, 2/3 and the full radius. The i=0 ring has zero size, so it
        // draws no visible outline.
        for (i in 0..3 step 1) {
            val currR = gapRadius * i
            gridPath.reset()

            for (j in dataList.indices) {
                //找到对应半径的点,平移画布后，所有点的坐标都要减去偏移量
                val x = (currR * sin(angleStep / 2.0 + angleStep.toDouble() * j)).toFloat()
                val y = (currR * cos(angleStep / 2.0 + angleStep.toDouble() * j)).toFloat()
                if (j == 0) {
                    gridPath.moveTo(x, y)
                } else {
                    gridPath.lineTo(x, y)
                }
                //画格网线
                if (i == 3) {
                    gridLinePath.reset()
                    gridLinePath.moveTo(0f, 0f)
                    gridLinePath.lineTo(x, y)
                    canvas.drawPath(gridLinePath, gridPaint)
                }
            }
            //圈闭Path
            gridPath.close()
            //画格网
            canvas.drawPath(gridPath, gridPaint)
        }
    }

    /**
     * 画标题文字
     * @param canvas
     */
    private  fun drawLabels(canvas: Canvas) {
        val fontMetrics = titlePaint.fontMetrics
        val fontHeight = fontMetrics.descent - fontMetrics.ascent
        for (i in dataList.indices) {
            //找到对应的点
            @Suppress("NAME_SHADOWING") val radius = radius + fontHeight * 2
            //找到对应半径的点,平移画布后，所有点的坐标都要减去偏移量
            val x = (radius * sin(angleStep / 2.0 + angleStep.toDouble() * i)).toFloat()
            val y = (radius * cos(angleStep / 2.0 + angleStep.toDouble() * i)).toFloat()

            val title = dataList[i].title ?: ""
            val value = dataList[i].value ?: ""

            val subTitleHead = dataList[i].subTitleHead ?: ""
            val subTitleFoot = dataList[i].subTitleFoot ?: ""
            val series = dataList[i].series ?: ""
            //计算宽度
            val titleWidth = titlePaint.measureText(title).toFloat()
            val valueWidth = valueTextPaint.measureText(value).toFloat()
            val seriesHeadValueWidth = subTitlePaint.measureText(subTitleHead).toFloat()
            val seriesFootValueWidth = subTitlePaint.measureText(subTitleFoot).toFloat()
            val seriesValueWidth = subTitlePaint.measureText(series).toFloat()



            //计算标题的宽
            val w = (titleWidth + context.dip(4) + valueWidth) / 2
            val w4 = (seriesHeadValueWidth + seriesValueWidth + seriesFootValueWidth)/2

            //根据角度去减
            var titleX = x - w
            // Fixed nudges are applied for indices 0 to 4. Any index from 5 upward keeps the plain
            // centred position.
            when(i){
                0 -> titleX += context.dip(30)
                1 -> titleX += context.dip(15)
                2 -> titleX -= context.dip(6)
                3 -> titleX -= context.dip(30)
                4 -> titleX -= context.dip(30)
            }
            canvas.drawText(title, titleX, y, titlePaint)
            // The value is drawn directly after the title with a 2dp gap, so it shares the title's
            // baseline.
            canvas.drawText(value, titleWidth + titleX + context.dip(2), y, valueTextPaint)

            //标题中心的横坐标
            val centerX = titleX + w
            if (i != 1 && i != 3) {
                canvas.drawText(
                    subTitleHead + series + subTitleFoot,
                    centerX - w4 + context.dip(8),
                    y + context.dip(16),
                    subTitlePaint
                )
            } else {
                canvas.drawText(
                    subTitleHead,
                    centerX - seriesHeadValueWidth / 2 + context.dip(8),
                    context.dip(16) + y,
                    subTitlePaint
                )

                canvas.drawText(
                    series,
                    centerX - seriesValueWidth / 2 + context.dip(8),
                    context.dip(32) + y,
                    subTitlePaint
                )

                canvas.drawText(
                    subTitleFoot,
                    centerX - seriesFootValueWidth / 2 + context.dip(8),
                    y + context.dip(48),
                    subTitlePaint
                )
            }
        }
    }

    /**
     * 画数据形状
     * @param canvas
     */
    private  fun drawDataShape(canvas: Canvas) {


        shapePaint.strokeWidth = context.dip(shapeStrokeWidth).toFloat()
        //定义Path
        val shapePath = Path()
        shapePaint.alpha = 255
        shapePath.reset()
        for (j in dataList.indices) {
            //计算数据占最大的百分比
            val percentage = dataList[j].percentage
            // Scales each axis point by percentage/100. For example, a percentage of 50 places the
            // vertex halfway to the outer ring.
            val dataPercent = percentage / maxValue
            //找到对应半径的点,平移画布后，所有点的坐标都要减去偏移量
            val x = (radius * sin(angleStep / 2.0 + angleStep.toDouble() * j) * dataPercent).toFloat()
            val y = (radius * cos(angleStep / 2.0 + angleStep.toDouble() * j) * dataPercent).toFloat()
            if (j == 0) {
                shapePath.moveTo(x, y)
            } else {
                shapePath.lineTo(x, y)
            }
        }
        shapePath.close()
        // The outline is drawn first at full alpha, and then the same path is filled at alpha 128.
        // This gives a solid edge over a half-transparent body. The paint is left in
        // FILL_AND_STROKE at alpha 128, and the next call resets the alpha to 255.
        shapePaint.style = Paint.Style.STROKE
        canvas.drawPath(shapePath, shapePaint)
        shapePaint.alpha = 128
        shapePaint.style = Paint.Style.FILL_AND_STROKE
        canvas.drawPath(shapePath, shapePaint)

    }



    /**
     * 是否有足够的数据
     * @return
     */
    private fun hasEnoughData(): Boolean {
        //当数据小于三无法画出雷达图形
        return dataList.size >= 3
    }

    /**
     * Throws on null or on fewer than three items, because a polygon needs at least three
     * vertices. The caller's list object is kept as it is, so later changes to it show up on the
     * next draw.
     */
    fun setDataList(dataList: ArrayList<RadarData>?) {
        if (dataList == null || dataList.size < 3) {
            throw RuntimeException("The number of data can not be less than 3")
        }
        this.dataList = dataList

        //每个数据项所占的角度
        angleStep = (2 * Math.PI / dataList.size).toFloat()
        invalidate()
    }
}

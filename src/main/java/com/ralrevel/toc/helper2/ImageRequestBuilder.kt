/*
 * Builds a Picasso image request from chained setter calls and runs it in load(). Setting a url
 * through url() or load(url) posts one main-thread task that calls load() later, unless into(),
 * display(), start(), loadUrl() or loadWithCallback() has run it first, so setters chained after
 * the url still take effect. load() hands an ImageView target straight to Picasso with sizing, and
 * for any other view wraps the result in a Picasso Target that sets the view background. Circle
 * cropping, corner rounding and a custom BitmapTransform exclude each other: each setter throws
 * when another is already active, and createTransformation() turns the active one into a Picasso
 * Transformation.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.view.ViewCompat
import com.privetor.activity.R
import com.squareup.picasso.Target
import com.squareup.picasso.Transformation
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class ImageRequestBuilder {


    val context: Context
    private var url: String?

    //占位图
    private var placeholder: Drawable? = null
    //错误图
    private var error: Drawable? = null

    /**
     * View to draw into; when it is null, load() returns before the request is sent, so nothing is
     * fetched.
     */
    private var target: View? = null

    /**
     * The interface callback and the lambdas are all called when set, and load() creates a Picasso
     * Callback only if at least one of them is present.
     */
    private var callback : LoadCallback? = null
    private var successCallback : (()->Unit)? = null

    private var transform : BitmapTransform? = null

    //圆形
    private var roundImage = false
    //圆角
    private var cornerRadius = 0f
    //view 的 tag key，ImageView 不需要 tag
    private val tagKey = R.id.image_tag_key

    /**
     * Decode format passed to Picasso; RGB_565 has no alpha channel and uses two bytes per pixel.
     */
    private var config = Bitmap.Config.RGB_565

    /**
     * -1 means no size was requested, and load() then uses fit() for an ImageView.
     */
    private var width = -1
    private var height = -1

    interface LoadCallback{
        fun onSuccess()
        fun onError()
    }

    constructor(context: Context) : this(context,null)

    constructor(context: Context,url: String?){
        this.context = context
        this.url = url
    }

    fun url(url: String?): ImageRequestBuilder {
        this.url = url
        scheduleLoad()
        return this
    }

    /**
     * Sets the url; the request starts once the current main-thread work is done, unless
     * into()/display()/load() starts it first, so the calls after load(url) still apply.
     */
    fun load(url: String?): ImageRequestBuilder = url(url)

    /**
     * Every load() sets started, so the posted task skips a request that was already started.
     */
    private var started = false
    /**
     * Only the first url() call posts a task; later calls just change the url that the task will
     * read.
     */
    private var scheduled = false

    private fun scheduleLoad() {
        if (scheduled) return
        scheduled = true
        // The runnable runs after the current main-thread message, that is after the rest of a
        // chained call made on the main thread.
        Handler(Looper.getMainLooper()).post {
            if (!started) load()
        }
    }

    fun into() = load()

    fun into(callback: () -> Unit) = loadWithCallback(callback)

    fun display() = load()

    fun start() = load()

    fun placeholder(@DrawableRes resId: Int): ImageRequestBuilder = placeholderRes(resId)

    fun placeHolder(@DrawableRes resId: Int): ImageRequestBuilder = placeholderRes(resId)

    fun setPlaceHolderRes(@DrawableRes resId: Int): ImageRequestBuilder = placeholderRes(resId)

    fun error(@DrawableRes resId: Int): ImageRequestBuilder = errorRes(resId)

    fun failureHolder(@DrawableRes resId: Int): ImageRequestBuilder = errorRes(resId)

    fun setFallbackRes(@DrawableRes resId: Int): ImageRequestBuilder = errorRes(resId)

    fun circle(circle: Boolean): ImageRequestBuilder = roundImage(circle)

    fun setCircle(circle: Boolean): ImageRequestBuilder = roundImage(circle)

    fun radius(@FloatRange(from = 0.0) radius: Float): ImageRequestBuilder = cornerRadius(radius)

    fun setOverride(width: Int, height: Int): ImageRequestBuilder = size(width, height)

    fun resize(width: Int, height: Int): ImageRequestBuilder = size(width, height)

    fun resize(width: Float, height: Float): ImageRequestBuilder = size(width.toInt(), height.toInt())

    fun size(width: Float, height: Float): ImageRequestBuilder = sizeDp(width, height)

    fun placeholderRes(@DrawableRes resId: Int): ImageRequestBuilder {
        // -1 acts as no resource and leaves the current placeholder untouched.
        if(resId == -1) return this
        return placeholder(ContextCompat.getDrawable(context,resId))
    }

    fun placeholder(drawable: Drawable?): ImageRequestBuilder {
        this.placeholder = drawable
        return this
    }


    fun errorRes(@DrawableRes resId: Int): ImageRequestBuilder {
        if(resId == -1) return this
        return error(ContextCompat.getDrawable(context,resId))
    }

    fun error(drawable: Drawable?): ImageRequestBuilder {
        this.error = drawable
        return this
    }


    fun target(target: View): ImageRequestBuilder {
        this.target = target
        return this
    }

    fun config(config: Bitmap.Config): ImageRequestBuilder {
        this.config = config
        return this
    }

    fun callback(callback: LoadCallback?): ImageRequestBuilder {
        this.callback = callback
        return this
    }
    fun onSuccess(callback: (()->Unit)): ImageRequestBuilder{
        this.successCallback = callback
        return this
    }
    fun onError(callback: (()->Unit)): ImageRequestBuilder{
        this.errorCallback = callback
        return this
    }

    fun transform(transform: BitmapTransform?): ImageRequestBuilder {
        // The setters check each other, so their order matters: cornerRadius(8f) followed by
        // roundImage(true) throws, while roundImage(true), then roundImage(false), then
        // cornerRadius(8f) succeeds.
        if (transform != null && (roundImage || cornerRadius > 0)) throw TransformConflictException()
        this.transform = transform
        return this
    }

    fun roundImage(roundImage: Boolean): ImageRequestBuilder {
        if (roundImage && (transform != null || cornerRadius > 0)) throw TransformConflictException()
        this.roundImage = roundImage
        return this
    }


    fun cornerRadius(@FloatRange(from = 0.0) cornerRadius: Float): ImageRequestBuilder {
        if (cornerRadius > 0 && (transform != null || roundImage)) throw TransformConflictException()
        this.cornerRadius = cornerRadius
        return this
    }

    /**
     * Sets the url and starts at once; a task already posted by url() then finds started set and
     * does nothing.
     */
    fun loadUrl(url: String?){
        this.url = url
        load()
    }

    fun size(width: Int, height: Int): ImageRequestBuilder{
        this.width = width
        this.height = height
        return this
    }

    /**
     * Converts with the screen density: 100dp on a 2.0-density screen becomes 200px, and toInt()
     * drops any fraction.
     */
    fun sizeDp(width: Float, height: Float): ImageRequestBuilder{
        this.width = dpToPx(width).toInt()
        this.height = dpToPx(height).toInt()

        return this
    }

    private var errorCallback: (() -> Unit)?=null

    fun load() {
        started = true
        // An empty string becomes null because Picasso rejects an empty path but accepts null, in
        // which case it shows only the placeholder.
        if (url?.isEmpty() == true) {
            url = null
        }
        // No error image is no error image: Picasso 2.5.2 refuses a null one.
        val aa1 = Picasso.with(context)
                .load(url)
                .placeholder(placeholder)
                .config(config)
        // fit() and resize() are applied only for an ImageView, which fit() needs in order to
        // measure. With width 300 and height 300, a 600×400 source is scaled down to 300×200 and a
        // 200×100 source is left as is. With width 300 and height 0, or with no size, fit() uses
        // the view's own size.
        if (target is ImageView) {
            if(width > 0){
                if(height > 0){
                    aa1.resize(width, height).onlyScaleDown().centerInside()
                }else{
                    aa1.fit().centerInside()
                }
            }else{
                aa1.fit().centerInside()
            }

        }

        if (error != null) {
            aa1.error(error!!)
        }


        var callback : Callback? = null

        if (this.callback != null || successCallback != null || errorCallback != null) {
            callback = object : Callback {
                override fun onSuccess() {
                    this@ImageRequestBuilder.callback?.onSuccess()
                    successCallback?.invoke()
                }

                override fun onError() {
                    this@ImageRequestBuilder.callback?.onError()
                    errorCallback?.invoke()
                }
            }
        }

        val transform = createTransformation()

        if (transform != null) {
            aa1.transform(transform)
        }

        // Without a target, the built request is dropped here, before into().
        val e = target ?: return


        if (e is ImageView) {
            aa1.into(e, callback)
        } else {
            // Other views get the image as their background; the placeholder arrives in
            // onPrepareLoad and the error image in onBitmapFailed.
            val picassoTarget = object : Target{
                override fun onPrepareLoad(drawable: Drawable?) {
                    // Reads the builder's field when the callback fires, so the view set on this
                    // builder at that moment receives the result.
                    if(target == null){
                        return
                    }
                    if (drawable != null) {
                        ViewCompat.setBackground(target!!, drawable)
                    }
                }

                override fun onBitmapFailed(drawable: Drawable?) {
                    if(target == null){
                        return
                    }
                    if (drawable != null) {
                        ViewCompat.setBackground(target!!, drawable)
                    }
                    // Clearing the tag drops the view's reference to this Target once the load
                    // ends.
                    target!!.setTag(tagKey, null)
                    callback?.onError()
                }

                override fun onBitmapLoaded(bitmap: Bitmap?, loadFrom: Picasso.LoadedFrom?) {
                    if(target == null){
                        return
                    }
                    if (bitmap != null) {
                        ViewCompat.setBackground(target!!, BitmapDrawable(context.resources, bitmap))
                    }
                    target!!.setTag(tagKey, null)
                    callback?.onSuccess()
                }

            }

            // Picasso keeps Targets only weakly, so the tag keeps this one alive for the length of
            // the load.
            e.setTag(tagKey, picassoTarget)
            aa1.into(picassoTarget)
        }
    }


    /**
     * Sets the success lambda, replacing any earlier onSuccess() one, then starts the load.
     */
    fun loadWithCallback(success: (() -> Unit)){
        onSuccess(success).load()
    }

    /**
     * At most one branch can apply, because the setters forbid combinations. The key lets Picasso
     * keep different transforms of one url apart in its cache.
     */
    private fun createTransformation() : Transformation? {

        return if (roundImage) {
            object : Transformation {
                override fun key(): String {
                    return "roundImage:" + url?.hashCode() + '}'
                }

                override fun transform(source: Bitmap?): Bitmap {
                    val roundedDrawable = RoundedBitmapDrawableFactory.create(context.resources, source)
                    roundedDrawable.isCircular = true
                    roundedDrawable.setAntiAlias(true)

                    val bitmap = drawableToBitmap(roundedDrawable)
                    // Picasso expects a transformation that returns a new bitmap to recycle the
                    // source.
                    source?.recycle()
                    return bitmap
                }
            }
        } else if (cornerRadius > 0) {
            object : Transformation {
                override fun key(): String {
                    return "cornerRadius:" + url?.hashCode() + ':' + cornerRadius
                }

                override fun transform(source: Bitmap?): Bitmap {
                    val roundedDrawable = RoundedBitmapDrawableFactory.create(context.resources, source)
                    // The radius is given in dp: 8f on a 3.0-density screen gives 24px.
                    roundedDrawable.cornerRadius = dpToPx(cornerRadius)
                    roundedDrawable.setAntiAlias(true)

                    val bitmap = drawableToBitmap(roundedDrawable)
                    source?.recycle()
                    return bitmap
                }
            }
        } else if (transform != null) {
            object : Transformation {
                override fun key(): String {
                    // The key holds the URL hash and which BitmapTransform instance is used.
                    return "customTransform:" + url?.hashCode() + ':' + transform!!.javaClass.name + '@' + System.identityHashCode(transform)
                }

                override fun transform(source: Bitmap?): Bitmap {
                    // Passes the bitmap to the custom transform unchanged and leaves recycling of
                    // the source to that transform.
                    return transform!!.transform(source!!)
                }
            }
        } else null
    }




    private fun dpToPx(dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Any drawable that does not report OPAQUE gets ARGB_8888 to keep its alpha; only opaque
        // ones use RGB_565.
        val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(width, height, config)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }


    /**
     * Custom bitmap step set through transform(); it receives the decoded bitmap and returns the
     * one to show.
     */
    interface BitmapTransform {

        fun transform(bitmap: Bitmap) : Bitmap
    }

    /**
     * Thrown by transform(), roundImage() and cornerRadius() when a second shaping option would
     * become active.
     */
    class TransformConflictException : IllegalArgumentException("transform、roundImage、cornerRadius 只能同时调用一个")
}

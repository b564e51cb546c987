/*
 * Implements ImageEngine with Glide. Thumbnails are decoded as still bitmaps and center-cropped
 * into a square. Full images are fit-centered within the requested bounds at high priority. GIF
 * thumbnails take the same still-bitmap path as other thumbnails, so only loadGifImage plays
 * animation.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.ralrevel.matisse.engine.ImageEngine

/**
 * Glide辅助类
 *
 */

class GlideImageLoader :ImageEngine {
    /**
     * override(size, size) makes the decode square; for example, a size of 200 gives a 200x200
     * crop.
     */
    override fun loadThumbnail(context: Context, size: Int, placeholder:Drawable, imageView: ImageView, uri: Uri) {
        Glide.with(context).load(uri).asBitmap().placeholder(placeholder)
                .centerCrop().override(size, size).into(imageView)
    }

    override fun loadGifThumbnail(context: Context, size: Int, placeholder:Drawable, imageView: ImageView, uri: Uri) {

        // Because of asBitmap(), a GIF shows one still frame here instead of animating.
        Glide.with(context).load(uri).asBitmap().placeholder(placeholder)
                .centerCrop().override(size, size).into(imageView)
    }

    override fun loadImage(context: Context, width: Int, height: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context).load(uri).fitCenter().override(width, height).priority(Priority.HIGH).into(imageView)
    }

    override fun loadGifImage(context: Context, width: Int, height: Int, imageView: ImageView, uri: Uri) {
        // Differs from loadImage by the extra asGif() call.
        Glide.with(context).load(uri).asGif().fitCenter().override(width, height).priority(Priority.HIGH).into(imageView)
    }

    /**
     * Reports animated GIF support, which loadGifImage provides through asGif().
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }
}

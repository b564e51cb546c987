package com.ralrevel.toc.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.l
import com.bumptech.glide.p
import com.ralrevel.matisse.engine.ImageEngine

/**
 * Glide辅助类
 *
 */

class GlideImageLoader :ImageEngine {
    override fun loadThumbnail(context: Context, size: Int, placeholder:Drawable, imageView: ImageView, uri: Uri) {
        l.c(context).a(uri).i().a(placeholder)
                .f().b(size, size).a(imageView)
    }

    /**
     * Issues the same call chain as loadThumbnail.
     */
    override fun loadGifThumbnail(context: Context, size: Int, placeholder:Drawable, imageView: ImageView, uri: Uri) {

        l.c(context).a(uri).i().a(placeholder)
                .f().b(size, size).a(imageView)
    }

    override fun loadImage(context: Context, width: Int, height: Int, imageView: ImageView, uri: Uri) {
        l.c(context).a(uri).d().e(width, height).a(p.HIGH).a(imageView)
    }

    override fun loadGifImage(context: Context, width: Int, height: Int, imageView: ImageView, uri: Uri) {
        // Differs from loadImage by the extra j() call and by b() instead of e() for the size.
        l.c(context).a(uri).j().d().b(width, height).a(p.HIGH).a(imageView)
    }

    /**
     * Always true, so animated GIFs go through the GIF loaders.
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }
}

/*
 * Image loading for the picker, with each call drawing the item at uri into the given ImageView.
 * Thumbnails take one size and a placeholder, and full images take a width and height.
 * supportAnimatedGif tells whether the gif variants animate.
 */
package com.ralrevel.matisse.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

/**
 * Loads the pictures the picker shows (thumbnails and full size).
 */
interface ImageEngine {
    fun loadThumbnail(context: Context, size: Int, placeholder: Drawable, imageView: ImageView, uri: Uri)

    fun loadGifThumbnail(context: Context, size: Int, placeholder: Drawable, imageView: ImageView, uri: Uri)

    fun loadImage(context: Context, width: Int, height: Int, imageView: ImageView, uri: Uri)

    fun loadGifImage(context: Context, width: Int, height: Int, imageView: ImageView, uri: Uri)

    fun supportAnimatedGif(): Boolean
}

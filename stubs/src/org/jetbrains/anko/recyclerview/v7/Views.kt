// Stand-in for Anko (org.jetbrains.anko.recyclerview.v7, anko-recyclerview-v7): the recyclerView builder.
@file:JvmName("RecyclerviewV7ViewsKt")
@file:Suppress("ClassName")

package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.ankoView

/**
 * Unlike Anko's _RecyclerView, this declares no lparams helpers.
 */
open class _RecyclerView(ctx: Context) : RecyclerView(ctx)

inline fun ViewManager.recyclerView(init: _RecyclerView.() -> Unit): RecyclerView = ankoView(::_RecyclerView, init)

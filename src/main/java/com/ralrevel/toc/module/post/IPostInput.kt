package com.ralrevel.toc.module.post

import androidx.annotation.Keep

@Keep
interface IPostInput {
    fun isEmpty(): Boolean
    fun getHtml(): String
    fun getInputType(): Int
}

/*
 * Short reads of the Activity's starting Intent extras, each falling back to the given default
 * when the key is absent.
 */
package com.ralrevel.toc.util

import android.app.Activity
import android.os.Parcelable
import java.io.Serializable

/**
 * getStringExtra gives null for a missing key, so the elvis supplies the default; the primitive
 * getters take the default directly.
 */
fun Activity.getStringExtra2(key: String, defaultValue: String) =
    this.intent.getStringExtra(key) ?: defaultValue

fun Activity.getIntExtra2(key:String,defaultValue: Int) =
        this.intent.getIntExtra(key, defaultValue)

fun Activity.getBooleanExtra2(key:String,defaultValue: Boolean) =
        this.intent.getBooleanExtra(key, defaultValue)

fun Activity.getFloatExtra2(key: String,
                           defaultValue: Float
) = this.intent.getFloatExtra(key, defaultValue)

fun Activity.getDoubleExtra2(key: String,
                          defaultValue:Double
) =
        this.intent.getDoubleExtra(key, defaultValue)

private inline fun <reified T : Parcelable> Activity.getParcelableExtra2(key: String): T? = this.intent.getParcelableExtra<T>(key)

/**
 * T is reified, so the cast is checked and an extra of another type throws ClassCastException.
 */
private inline fun <reified T : Serializable> Activity.getSerializableExtra2(key: String): T {
    return this.intent.getSerializableExtra(key) as T
}

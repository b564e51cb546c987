/*
 * Function object returning a new, empty String-to-String HashMap on each call.
 */
package com.ralrevel.toc.module.video

internal object HashMapSupplier : Function0<HashMap<String, String>> {
  override fun invoke(): HashMap<String, String>  = HashMap()
}

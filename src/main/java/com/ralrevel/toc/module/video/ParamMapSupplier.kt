/*
 * Supplies a fresh, empty String-to-String HashMap every time it is invoked.
 */
package com.ralrevel.toc.module.video

internal object ParamMapSupplier : Function0<HashMap<String, String>> {
  override fun invoke(): HashMap<String, String>  = HashMap()
}

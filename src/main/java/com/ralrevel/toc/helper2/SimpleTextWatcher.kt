/*
 * TextWatcher whose three callbacks all have empty bodies, so an open subclass overrides only the
 * callbacks it needs.
 */
package com.ralrevel.toc.helper2

import android.text.Editable
import android.text.TextWatcher

open class SimpleTextWatcher : TextWatcher {
  override fun afterTextChanged(s: Editable?) {
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
  }
}

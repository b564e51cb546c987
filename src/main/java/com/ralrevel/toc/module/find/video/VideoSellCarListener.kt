/*
 * An IM login listener whose success and failure callbacks both do nothing.
 */
package com.ralrevel.toc.module.find.video

import com.ralrevel.toc.module.im.ImLoginManager

internal class VideoSellCarListener internal constructor() : ImLoginManager.LoginListener {
  override fun onSuccess() {
  }

  override fun onFailure(msg: String) {
  }
}

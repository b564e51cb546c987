/*
 * Supplier that produces a new, empty ArrayList of TopicComment on every invocation.
 */
package com.ralrevel.toc.module.video

import com.privetor.data.topic.TopicComment

internal object TopicCommentListSupplier : Function0<ArrayList<TopicComment>> {
  override fun invoke(): ArrayList<TopicComment>  = ArrayList()
}

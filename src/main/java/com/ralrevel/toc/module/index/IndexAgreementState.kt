/*
 * Holds an in-memory agreement flag; it starts false on each process start.
 */
package com.ralrevel.toc.module.index

object IndexAgreementState {// 用于存储隐私协议是否已经同意。
    var agreed = false
}

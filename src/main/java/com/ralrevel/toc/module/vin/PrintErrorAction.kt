/*
 * Prints the stack trace of any error passed to it.
 */
package com.ralrevel.toc.module.vin

import rx.functions.Action1

private val PrintErrorAction = Action1<Throwable> { it.printStackTrace() }

/*
 * Supplies a new, empty, mutable list of strings on each call.
 */
package com.ralrevel.toc.module.vin

private val ModelSelectionListSupplier = { ArrayList<String>() }

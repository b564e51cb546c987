/*
 * Holds a count constant that is visible only within this file.
 */
package com.ralrevel.toc.module.cardetail

private const val DEFAULT_COUNT = 5

/*
 * Declares a marker annotation that is kept in source only and dropped from compiled classes.
 */
package com.ralrevel.toc.component.mine

@Retention(AnnotationRetention.SOURCE)
annotation class SourceRetainedMarker

package com.ralrevel.toc.module.post

/**
 * Marker for properties, kept in source only.
 */
@Retention(AnnotationRetention.SOURCE)
internal annotation class SourceOnlyAnnotation

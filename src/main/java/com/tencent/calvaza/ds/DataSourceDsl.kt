package com.tencent.calvaza.ds

/**
 * Marks the builders of the data source's set-up blocks, so an inner block cannot call an outer
 * builder by accident.
 */
@DslMarker
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.TYPEALIAS)
annotation class DataSourceDsl

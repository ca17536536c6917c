package com.tencent.calvaza.ds.view

/**
 * Marks the LightView builder and its state/param helpers, so an inner builder block cannot call
 * an outer LightView's helpers by accident.
 */
@DslMarker
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE, AnnotationTarget.TYPEALIAS)
annotation class LightViewDsl

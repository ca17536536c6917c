package com.tencent.calvaza.ds.rn

/**
 * Marks the builders of React Native methods (method / methodWithResult blocks), so an inner
 * block cannot reach an outer builder by accident.
 */
@DslMarker
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.TYPEALIAS)
annotation class ReactNativeMethodDsl

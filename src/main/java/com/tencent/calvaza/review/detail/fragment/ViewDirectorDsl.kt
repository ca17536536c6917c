/*
 * DslMarker annotation tagging ViewDirector builder functions like append and onClick.
 */
package com.tencent.calvaza.review.detail.fragment

@DslMarker
annotation class ViewDirectorDsl

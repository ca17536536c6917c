/*
 * Integer codes for four kinds of share picture, numbered zero to three.
 */
package com.tencent.calvaza.review.view

object SharePictureType {
    const val READER = 0
    const val REVIEW = 1
    const val SINGLE_BITMAP = 2
    const val MP = 3
}

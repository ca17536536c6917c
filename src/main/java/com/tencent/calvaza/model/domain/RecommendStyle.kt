/*
 * Holds one mutable integer view setting, which defaults to zero.
 */
package com.tencent.calvaza.model.domain

class RecommendStyle {

    var view = 0
}

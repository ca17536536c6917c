/*
 * Acceleration option with multiplier 10, so its label reads 10倍.
 */
package com.tencent.calvaza.book.feature

class Accelerate10 : AbstractAccelerate() {
    override fun acceleration() = 10
}

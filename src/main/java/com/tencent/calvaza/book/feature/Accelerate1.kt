/*
 * Acceleration option with multiplier 1, so its label reads 1倍.
 */
package com.tencent.calvaza.book.feature

class Accelerate1 : AbstractAccelerate() {
  override fun acceleration() = 1
}

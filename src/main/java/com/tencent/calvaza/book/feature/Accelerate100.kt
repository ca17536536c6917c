/*
 * Acceleration option with multiplier 100, so its label reads 100倍.
 */
package com.tencent.calvaza.book.feature

class Accelerate100 : AbstractAccelerate() {
  override fun acceleration() = 100
}

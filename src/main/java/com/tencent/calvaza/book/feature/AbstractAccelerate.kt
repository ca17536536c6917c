/*
 * Labels an acceleration option by its multiplier plus 倍, for example 10倍.
 */
package com.tencent.calvaza.book.feature

abstract class AbstractAccelerate: ReadingTimeAcceleration {
  override fun toString(): String {
    return "${this.acceleration()}倍"
  }
}

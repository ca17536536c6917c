/*
 * Defines a size measured in multiples of one character's drawn width: calcWidth asks the param
 * for that character's width at an index and scales it by factor. The arithmetic operators return
 * new sizes. Multiplying or dividing by one returns the same object, and zero and infinite cases
 * map to shared constant sizes instead of a character size with an extreme factor. The serializer
 * writes the character and then the float factor back to back.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.serialize.CharDataSourceSerializer
import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.FloatDataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

class DataSourceTypesetCharSize(
  val char: Char,
  val factor: Float = 1f
) : DataSourceTypesetSize {
  override fun isCharSize(): Boolean = true

  override fun calcWidth(param: DataSourceTypesetSizeParam, index: Int): Float {
    return param.drawWidth(char, index) * factor
  }

  override fun charFactor(): Float {
    return factor
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as DataSourceTypesetCharSize

    if (char != other.char) return false
    if (factor != other.factor) return false

    return true
  }

  override fun hashCode(): Int {
    var result = char.hashCode()
    result = 31 * result + factor.hashCode()
    return result
  }

  /**
   * Example: factor 2 times 1.5 gives a new size with factor 3. With an infinite operand, a factor
   * of exactly zero lands in the else branches, so it yields negative infinity for both signs.
   */
  override fun times(other: Float): DataSourceTypesetSize {
    return when {
      other == 1f -> this
      other == 0f -> DataSourceTypesetZeroSize
      other == Float.POSITIVE_INFINITY -> when {
        factor > 0 -> DataSourceTypesetPositiveInfinitySize
        else -> DataSourceTypesetNegativeInfinitySize
      }
      other == Float.NEGATIVE_INFINITY -> when {
        factor < 0 -> DataSourceTypesetPositiveInfinitySize
        else -> DataSourceTypesetNegativeInfinitySize
      }
      else -> DataSourceTypesetCharSize(
        char = char,
        factor = factor * other
      )
    }
  }

  /**
   * Dividing by zero takes its infinity sign from factor, with a zero factor giving negative.
   * Dividing by either infinity gives zero. Example: factor 3 divided by 2 gives factor 1.5.
   */
  override fun div(other: Float): DataSourceTypesetSize {
    return when {
      other == 1f -> this
      other == 0f -> when {
        factor > 0 -> DataSourceTypesetPositiveInfinitySize
        else -> DataSourceTypesetNegativeInfinitySize
      }
      other == Float.POSITIVE_INFINITY || other == Float.NEGATIVE_INFINITY -> DataSourceTypesetZeroSize
      else -> DataSourceTypesetCharSize(
        char = char,
        factor = factor / other
      )
    }
  }

  /**
   * An Int cannot be infinite, so only the zero and identity shortcuts apply. Example: factor 1.5
   * times 2 gives factor 3.
   */
  override fun times(other: Int): DataSourceTypesetSize {
    return when (other) {
      0 -> DataSourceTypesetZeroSize
      1 -> this
      else -> DataSourceTypesetCharSize(
        char = char,
        factor = factor * other
      )
    }
  }

  /**
   * Example: factor 1 divided by 4 gives a character size with factor 0.25, while dividing by 0
   * gives an infinity whose sign follows factor.
   */
  override fun div(other: Int): DataSourceTypesetSize {
    return when (other) {
      0 -> when {
        factor > 0 -> DataSourceTypesetPositiveInfinitySize
        else -> DataSourceTypesetNegativeInfinitySize
      }
      1 -> this
      else -> DataSourceTypesetCharSize(
        char = char,
        factor = factor / other
      )
    }
  }

  override fun toString(): String {
    return "DataSourceTypesetCharSize(char=$char, factor=$factor)"
  }

  companion object Serializer : DataSourceSerializer<DataSourceTypesetCharSize> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetCharSize {
      // retTemp is reused to receive the byte length of each field in turn, and offset advances
      // past the character before the float is read.
      val retTemp = IntArray(1)
      val char = CharDataSourceSerializer.fromBytes(bytes, offset, retTemp)
      val iOffset = offset + retTemp[0]
      val factor = FloatDataSourceSerializer.fromBytes(bytes, iOffset, retTemp)
      // The total consumed is the character's length plus the float's length, measured from
      // offset, and it is reported only when the caller passed ret.
      ret?.set(0, iOffset + retTemp[0] - offset)
      return DataSourceTypesetCharSize(
        char = char,
        factor = factor
      )
    }

    override fun toBytes(value: DataSourceTypesetCharSize): ByteArray {
      return integrateBytes(
        CharDataSourceSerializer.toBytes(value.char),
        FloatDataSourceSerializer.toBytes(value.factor)
      )
    }
  }
}

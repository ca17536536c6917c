/*
 * Defines a glue node with width, y and z sizes, serialized in one of two layouts chosen by the
 * serializer's cacheFactor. A zero cacheFactor writes the three full size encodings back to back.
 * Any other cacheFactor writes an eight-flag header first. Zero sizes, a width equal to the space
 * size, and space sizes whose factor equals cacheFactor then cost no payload, and a space with
 * another factor stores only its float factor. Payloads carry no tags, so fromBytes must test the
 * flags in an order that matches the order toBytes wrote them.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.FloatDataSourceSerializer
import com.tencent.calvaza.ds.serialize.MultiBooleanDataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

class DataSourceTypesetGlue(
  override val width: DataSourceTypesetSize,
  val y: DataSourceTypesetSize,
  val z: DataSourceTypesetSize
) : DataSourceTypesetNode {
  /**
   * - 0 `true`: [width] 为零
   * - 1 `true`: [width] 为空格
   * - 2 `true`: [y] 为零
   * - 3 `true`: [y] 为空格
   * - 4 `true`: [y] 为空格, 且 `y.charFactor == cacheFactor`
   * - 5 `true`: [z] 为零
   * - 6 `true`: [z] 为空格
   * - 7 `true`: [z] 为空格, 且 `z.charFactor == cacheFactor`
   */
  class Serializer(private val cacheFactor: Float) : DataSourceSerializer<DataSourceTypesetGlue> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetGlue {
      val retTemp = IntArray(1)
      // Uncompressed layout: each of the three sizes is read in turn, with the offset advanced by
      // the length the previous read reported.
      if (cacheFactor == 0f) {
        val width = DataSourceTypesetSizeSerializer.fromBytes(bytes, offset, retTemp)
        val i1 = offset + retTemp[0]
        val y = DataSourceTypesetSizeSerializer.fromBytes(bytes, i1, retTemp)
        val i2 = i1 + retTemp[0]
        val z = DataSourceTypesetSizeSerializer.fromBytes(bytes, i2, retTemp)
        ret?.set(0, i2 + retTemp[0] - offset)
        return DataSourceTypesetGlue(
          width = width,
          y = y,
          z = z
        )
      } else {
        // iOffset advances only when a branch actually reads a payload, through the apply after
        // each read, because flag-only values occupy no bytes.
        val flags = flagSerializer.fromBytes(bytes, offset, retTemp)
        var iOffset = offset + retTemp[0]
        // Width uses only flags 0 and 1, and flag 1 restores the shared space size itself with no
        // stored factor.
        val width = when {
          flags[0] -> DataSourceTypesetZeroSize
          flags[1] -> dataSourceTypesetSpaceSize
          else -> DataSourceTypesetSizeSerializer.fromBytes(bytes, iOffset, retTemp)
            .apply { iOffset += retTemp[0] }
        }
        val y = when {
          flags[2] -> DataSourceTypesetZeroSize
          // Flag 4 is tested before flag 3 because toBytes sets flag 3 whenever it sets flag 4 but
          // writes no float in that case. Example: with cacheFactor 0.5 and y a space of factor
          // 0.5, both flags are set, no y bytes are written, and decoding gives space times 0.5.
          flags[4] -> dataSourceTypesetSpaceSize * cacheFactor
          // Example: a y that is a space of factor 2 stores only the float 2, and decoding
          // rebuilds it as space times 2.
          flags[3] -> dataSourceTypesetSpaceSize * FloatDataSourceSerializer.fromBytes(bytes, iOffset, retTemp)
            .apply { iOffset += retTemp[0] }
          else -> DataSourceTypesetSizeSerializer.fromBytes(bytes, iOffset, retTemp)
            .apply { iOffset += retTemp[0] }
        }
        val z = when {
          flags[5] -> DataSourceTypesetZeroSize
          flags[7] -> dataSourceTypesetSpaceSize * cacheFactor
          flags[6] -> dataSourceTypesetSpaceSize * FloatDataSourceSerializer.fromBytes(bytes, iOffset, retTemp)
            .apply { iOffset += retTemp[0] }
          else -> DataSourceTypesetSizeSerializer.fromBytes(bytes, iOffset, retTemp)
            .apply { iOffset += retTemp[0] }
        }
        // The consumed length covers the flag header plus only the payloads that were present.
        ret?.set(0, iOffset - offset)
        return DataSourceTypesetGlue(
          width = width,
          y = y,
          z = z
        )
      }
    }

    override fun toBytes(value: DataSourceTypesetGlue): ByteArray {
      return if (cacheFactor == 0f) {
        integrateBytes(
          DataSourceTypesetSizeSerializer.toBytes(value.width),
          DataSourceTypesetSizeSerializer.toBytes(value.y),
          DataSourceTypesetSizeSerializer.toBytes(value.z)
        )
      } else {
        // These checks look only at the character, so a space of any factor counts. Width instead
        // uses full equality with the space size, so a scaled-space width falls through to a full
        // size encoding.
        val yIsSpace = (value.y as? DataSourceTypesetCharSize)?.char == dataSourceTypesetSpaceSize.char
        val zIsSpace = (value.z as? DataSourceTypesetCharSize)?.char == dataSourceTypesetSpaceSize.char
        val flags = BooleanArray(8)
        flags[0] = value.width == DataSourceTypesetZeroSize
        flags[1] = value.width == dataSourceTypesetSpaceSize
        flags[2] = value.y == DataSourceTypesetZeroSize
        flags[3] = yIsSpace
        flags[4] = yIsSpace && value.y.charFactor() == cacheFactor
        flags[5] = value.z == DataSourceTypesetZeroSize
        flags[6] = zIsSpace
        flags[7] = zIsSpace && value.z.charFactor() == cacheFactor
        val widthBytes = if (flags[0] || flags[1]) ByteArray(0) else DataSourceTypesetSizeSerializer.toBytes(value.width)
        val yBytes = when {
          // Zero and cached-factor spaces write nothing, which matches the decoder skipping the
          // read for flags 2 and 4.
          flags[2] || flags[4] -> ByteArray(0)
          flags[3] -> FloatDataSourceSerializer.toBytes(value.y.charFactor())
          else -> DataSourceTypesetSizeSerializer.toBytes(value.y)
        }
        val zBytes = when {
          flags[5] || flags[7] -> ByteArray(0)
          flags[6] -> FloatDataSourceSerializer.toBytes(value.z.charFactor())
          else -> DataSourceTypesetSizeSerializer.toBytes(value.z)
        }
        integrateBytes(
          flagSerializer.toBytes(flags),
          widthBytes,
          yBytes,
          zBytes
        )
      }
    }
  }

  /**
   * Equality compares only the three sizes, never the cacheFactor of whichever serializer produced
   * the node.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DataSourceTypesetGlue) return false
    if (width != other.width) return false
    if (y != other.y) return false
    return z == other.z
  }

  override fun hashCode(): Int {
    var result = width.hashCode()
    result = 31 * result + y.hashCode()
    result = 31 * result + z.hashCode()
    return result
  }

  override fun toString(): String {
    return "DataSourceTypesetGlue(width=$width, y=$y, z=$z)"
  }

  companion object {
    /**
     * A single eight-flag serializer is shared by every Serializer instance, whatever its
     * cacheFactor.
     */
    private val flagSerializer = MultiBooleanDataSourceSerializer(8)
  }
}

/*
 * Defines a typeset node that holds only a width, and that width alone decides equality, hashing
 * and serialization.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.serialize.DataSourceSerializer

/**
 * 排版盒类
 */
open class DataSourceTypesetBox(
  override val width: DataSourceTypesetSize
) : DataSourceTypesetNode {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The class is open and this is an is-check, so a subclass instance with the same width
    // compares equal to a plain box.
    if (other !is DataSourceTypesetBox) return false
    return width == other.width
  }

  override fun hashCode(): Int {
    return width.hashCode()
  }

  override fun toString(): String {
    return "DataSourceTypesetBox(width=$width)"
  }

  companion object Serializer : DataSourceSerializer<DataSourceTypesetBox> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetBox {
      return DataSourceTypesetBox(
        width = DataSourceTypesetSizeSerializer.fromBytes(bytes, offset, ret)
      )
    }

    /**
     * The encoding is exactly the width's bytes with no header, and fromBytes passes ret straight
     * through, so the consumed length is whatever the size serializer reports.
     */
    override fun toBytes(value: DataSourceTypesetBox): ByteArray {
      return DataSourceTypesetSizeSerializer.toBytes(value.width)
    }
  }
}

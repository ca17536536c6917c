/*
 * Serializes typeset nodes as a one-byte type tag followed by the payload from the serializer for
 * that node type. toBytes picks the tag from the node's runtime type, and fromBytes reads the tag,
 * dispatches to the matching serializer and reports the total bytes consumed through ret. Both
 * directions depend on the same tag numbers, 0 to 4.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

class WithIntDataSourceTypesetNodeSerializer(intSerializer: DataSourceSerializer<Int>, cacheFactor: Float) :
    DataSourceSerializer<DataSourceTypesetNode> {
  private val indexBoxSameIndexSerializer =
    DataSourceTypesetIndexBox.WithIntSameIndexSerializer(intSerializer)
  private val glueSerializer = DataSourceTypesetGlue.Serializer(cacheFactor)

  override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetNode {
    var index = offset
    var bytesUsed = intArrayOf(0)

    // The tag is read as a signed byte, and any value outside 0 to 4 ends in the
    // DataSourceException branch.
    val typeFlag = bytes[index++].toInt()

    val obj = when (typeFlag) {
      0 -> DataSourceTypesetBox.Serializer.fromBytes(
        bytes,
        index,
        bytesUsed
      )
      1 -> indexBoxSameIndexSerializer.fromBytes(
        bytes,
        index,
        bytesUsed
      )
      2 -> DataSourceTypesetIndexBox.Serializer.fromBytes(
        bytes,
        index,
        bytesUsed
      )
      3 -> glueSerializer.fromBytes(bytes, index, bytesUsed)
      4 -> DataSourceTypesetPenalty.Serializer.fromBytes(
        bytes,
        index,
        bytesUsed
      )
      else -> throw DataSourceException(
        10008,
        "not support this node for $typeFlag"
      )
    }
    // The payload length is added to move past it, and then bytesUsed is reused to hold the total
    // that includes the tag byte: with offset 10 and a 6-byte payload, index becomes 17 and the
    // total is 7.
    index += bytesUsed[0]
    bytesUsed[0] = index - offset
    // ret is optional, and when it is given, slot 0 receives the total length.
    ret?.set(0, bytesUsed[0])

    return obj
  }

  override fun toBytes(value: DataSourceTypesetNode): ByteArray {
    val (typeFlag: Int, nodeBytes) = when (value) {
      is DataSourceTypesetIndexBox -> {
        // Tag 1, the compact form, is used only when isSupportSameIndexSerializer accepts the box;
        // otherwise tag 2 holds the general form.
        if (DataSourceTypesetIndexBox.isSupportSameIndexSerializer(value)) {
          1 to indexBoxSameIndexSerializer.toBytes(
            value
          )
        } else {
          2 to DataSourceTypesetIndexBox.Serializer.toBytes(value)
        }
      }
      is DataSourceTypesetBox -> 0 to DataSourceTypesetBox.Serializer.toBytes(
        value
      )
      is DataSourceTypesetGlue -> 3 to glueSerializer.toBytes(value)
      is DataSourceTypesetPenalty -> 4 to DataSourceTypesetPenalty.Serializer.toBytes(
        value
      )
    }
    // The tag byte is placed before the payload, which is the layout fromBytes expects.
    return integrateBytes(byteArrayOf(typeFlag.toByte()), nodeBytes)
  }
}

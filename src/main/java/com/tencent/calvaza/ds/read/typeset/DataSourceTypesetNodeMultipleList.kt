/*
 * Reads and writes a list of node lists together with the float factor that the node list
 * serializer needs. The factor is encoded first and decoded first, because the serializer for the
 * nested lists is built from it. fromBytes reports the total number of bytes it consumed through
 * ret.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.FloatDataSourceSerializer
import com.tencent.calvaza.ds.serialize.ListDataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

class DataSourceTypesetNodeMultipleList(
    val nodes: List<List<DataSourceTypesetNode>>,
    val cacheFactor: Float,
) {
    companion object Serializer : DataSourceSerializer<DataSourceTypesetNodeMultipleList> {
        override fun fromBytes(
            bytes: ByteArray,
            offset: Int,
            ret: IntArray?,
        ): DataSourceTypesetNodeMultipleList {
            var cursor = 0
            val cacheFactorRet = IntArray(1) { 0 }
            val cacheFactor = FloatDataSourceSerializer.fromBytes(bytes, offset, cacheFactorRet)
            cursor += cacheFactorRet[0]

            val listRet = IntArray(1) { 0 }
            // The nested lists are decoded starting right after the factor's bytes, so toBytes
            // must keep the same factor-then-list order.
            val nodes = ListDataSourceSerializer(
                DataSourceTypesetIndexAsOffsetNodeListSerializer(cacheFactor)
            ).fromBytes(bytes, offset + cursor, listRet)
            cursor += listRet[0]

            // ret is optional; when it is given, its first slot receives the combined length of
            // both fields.
            ret?.let { it[0] = cursor }
            return DataSourceTypesetNodeMultipleList(nodes, cacheFactor)
        }

        override fun toBytes(value: DataSourceTypesetNodeMultipleList): ByteArray {
            return integrateBytes(
                FloatDataSourceSerializer.toBytes(value.cacheFactor),
                ListDataSourceSerializer(
                    DataSourceTypesetIndexAsOffsetNodeListSerializer(
                        value.cacheFactor
                    )
                ).toBytes(value.nodes),
            )
        }
    }
}

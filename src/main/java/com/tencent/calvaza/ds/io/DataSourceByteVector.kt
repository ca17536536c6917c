/*
 * Collects bytes appended by write into a backing array that grows by doubling, and toData returns
 * a trimmed copy of the first count bytes.
 */
package com.tencent.calvaza.ds.io

/**
 * 动态字节数据收集器
 *
 * 1. 接受动态写入的数据，动态扩容
 * 2. 不提供删除能力，需要清空请新建一个
 */
class DataSourceByteVector(size: Int = 32) {
    private var data: ByteArray = ByteArray(size)
    /**
     * Number of valid bytes written so far; the capacity of data may be larger.
     */
    var count = 0
        private set

    fun write(bytes: ByteArray, offset: Int = 0, size: Int = bytes.size) {
        if(size == 0) return
        if(offset + size > bytes.size) throw IndexOutOfBoundsException("off=$offset, size=$size, bigger than array length ${bytes.size}")
        var newSize = data.size
        // Capacity doubles until it holds count + size: from 32 with count 30 and size 40, it
        // becomes 64 and then 128.
        while (newSize < count + size) {
            newSize *= 2
        }
        if(newSize > data.size) {
            val newData = ByteArray(newSize)
            data.copyInto(newData, 0, 0, count)
            data = newData
        }
        val newData = data
        bytes.copyInto(newData, count, offset, offset + size)
        count += size
    }

    fun toData(): ByteArray {
        if (count == 0) {
            return byteArrayOf()
        }
        val out = ByteArray(count)
        data.copyInto(out, 0, 0, count)
        return out
    }
}

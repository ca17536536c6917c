/*
 * Presents a kotlinx JSON array as a React Native ReadableArray without converting it up front.
 * Each typed getter reads the element at the given index and converts it through the shared JSON
 * helpers. toArrayList decodes the whole array once through a lazy value and returns a new
 * ArrayList on each call. Indexes are not checked here, so an out-of-range index fails in
 * JsonArray's get.
 */
package com.tencent.calvaza.ds.rn

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.tencent.calvaza.ds.json.getBooleanNonnull
import com.tencent.calvaza.ds.json.getDoubleNonnull
import com.tencent.calvaza.ds.json.getIntNonnull
import com.tencent.calvaza.ds.json.getStringNonnull
import com.tencent.calvaza.ds.json.parseList

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull

class JsonRnArrayWrapper(private val json: JsonArray) : ReadableArray {

    // Decoded lazily, only when the whole array is requested.
    private val value by lazy {
        json.parseList()
    }

    override fun getArray(index: Int): ReadableArray {
        return json[index].getRnArrayNonNull()
    }

    override fun getBoolean(index: Int): Boolean {
        return json[index].getBooleanNonnull()
    }

    override fun getDouble(index: Int): Double {
        return json[index].getDoubleNonnull()
    }

    override fun getDynamic(index: Int): Dynamic {
        return json[index].getRnDynamic()
    }

    override fun getInt(index: Int): Int {
        return json[index].getIntNonnull()
    }

    override fun getMap(index: Int): ReadableMap {
        return json[index].getRnMapNonNull()
    }

    override fun getString(index: Int): String {
        return json[index].getStringNonnull()
    }

    override fun getType(index: Int): ReadableType {
        return json[index].getRnType()
    }

    override fun isNull(index: Int): Boolean {
        // Only a JSON null counts; an index past the end throws instead of returning true.
        return json[index] == JsonNull
    }

    override fun size(): Int {
        return json.size
    }

    @Suppress("UNCHECKED_CAST")
    override fun toArrayList(): ArrayList<Any> {
        // Copying keeps changes made by callers out of the cached decoded list.
        return ArrayList(value) as ArrayList<Any>
    }
}

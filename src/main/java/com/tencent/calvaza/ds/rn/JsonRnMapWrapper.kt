/*
 * Presents a kotlinx JsonObject to React Native as a read-only ReadableMap. The typed getters read
 * each key straight from the JsonObject through extension helpers. Entry iteration and toHashMap
 * instead use a plain map that is built from the object once and then cached.
 */
package com.tencent.calvaza.ds.rn

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.facebook.react.bridge.ReadableType
import com.tencent.calvaza.ds.json.getBooleanNonnull
import com.tencent.calvaza.ds.json.getDoubleNonnull
import com.tencent.calvaza.ds.json.getIntNonnull
import com.tencent.calvaza.ds.json.getStringNullable
import com.tencent.calvaza.ds.json.parseMap
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

internal class JsonRnMapWrapper(private val json: JsonObject) : ReadableMap {

    /**
     * Built by parseMap on the first call to getEntryIterator or toHashMap and reused after that;
     * the typed getters never touch it.
     */
    private val value by lazy {
        json.parseMap()
    }

    override fun getArray(name: String): ReadableArray? {
        return json[name].getRnArray()
    }

    override fun getBoolean(name: String): Boolean {
        return json[name].getBooleanNonnull()
    }

    override fun getDouble(name: String): Double {
        return json[name].getDoubleNonnull()
    }

    override fun getDynamic(name: String): Dynamic {
        return json[name].getRnDynamic()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getEntryIterator(): MutableIterator<MutableMap.MutableEntry<String, Any>> {
        // The cast is unchecked: it only relabels the cached map's entry type to the one the
        // interface declares.
        return value.entries.iterator() as MutableIterator<MutableMap.MutableEntry<String, Any>>
    }

    override fun getInt(name: String): Int {
        return json[name].getIntNonnull()
    }

    override fun getMap(name: String): ReadableMap? {
        return json[name].getRnMap()
    }

    override fun getString(name: String): String? {
        return json[name].getStringNullable()
    }

    override fun getType(name: String): ReadableType {
        return json[name].getRnType()
    }

    /**
     * This is true for a key whose value is JsonNull, so hasKey and isNull can both be true for
     * the same key.
     */
    override fun hasKey(name: String): Boolean {
        return json.containsKey(name)
    }

    override fun isNull(name: String): Boolean {
        // A missing key and an explicit JsonNull both count as null here, while getType reports
        // Null for both as well.
        return json[name] == null || json[name] == JsonNull
    }

    override fun keySetIterator(): ReadableMapKeySetIterator {
        // Walks the JsonObject's own key set, not the cached parsed map.
        return JavaBasedRnKeySetIterator(json.keys)
    }

    @Suppress("UNCHECKED_CAST")
    override fun toHashMap(): HashMap<String, Any> {
        // This is a shallow copy of the cached map, so adding or removing keys in the result
        // leaves the cache unchanged.
        return HashMap(value) as HashMap<String, Any>
    }

    override fun toString(): String {
        return "JsonRnMapWrapper(json=$json)"
    }
}

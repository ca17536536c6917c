/*
 * Wraps a single JSON element as a React Native Dynamic and converts it on each call with the same
 * helpers the array wrapper uses. What a type mismatch does is therefore decided by those helpers.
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

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

class JsonRnDynamic(private val json: JsonElement) : Dynamic {
    override fun asArray(): ReadableArray {
        return json.getRnArrayNonNull()
    }

    override fun asBoolean(): Boolean {
        return json.getBooleanNonnull()
    }

    override fun asDouble(): Double {
        return json.getDoubleNonnull()
    }

    override fun asInt(): Int {
        return json.getIntNonnull()
    }

    override fun asMap(): ReadableMap {
        return json.getRnMapNonNull()
    }

    override fun asString(): String {
        return json.getStringNonnull()
    }

    override fun getType(): ReadableType {
        return json.getRnType()
    }

    override fun isNull(): Boolean {
        // Compares with the JsonNull singleton, so only a literal JSON null counts as null.
        return json == JsonNull
    }

    /**
     * Nothing is pooled, so recycling has nothing to release.
     */
    override fun recycle() = Unit
}

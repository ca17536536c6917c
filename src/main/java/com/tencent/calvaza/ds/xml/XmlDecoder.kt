/*
 * Turns a JSON object into XML text by recursion, emitting one element per key, with primitives
 * written as their content and null as an empty element.
 */
package com.tencent.calvaza.ds.xml

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object XmlDecoder {

    /**
     * Each item gets its own element named by the array's key, so "a": [1, 2] becomes
     * <a>1</a><a>2</a>.
     */
    private fun encodeJsonArray(xmlBuilder: StringBuilder, key: String, json: JsonArray) {
        json.forEach { element ->
            encodeJsonElement(xmlBuilder, key, element)
        }
    }

    private fun encodeJsonElement(xmlBuilder: StringBuilder, key: String, element: JsonElement) {
        xmlBuilder.append("<")
        xmlBuilder.append(key)
        xmlBuilder.append(">")
        when (element) {
            is JsonObject -> encodeJsonObject(xmlBuilder, element)
            is JsonArray -> throw SerializationException("not support json array here $element")
            JsonNull -> {
            }
            is JsonPrimitive -> {
                // content is the unquoted string form, so strings and numbers are both written
                // bare.
                xmlBuilder.append(element.content)
            }
        }
        xmlBuilder.append("</")
        xmlBuilder.append(key)
        xmlBuilder.append(">")
    }

    private fun encodeJsonObject(xmlBuilder: StringBuilder, json: JsonObject) {
        json.forEach { (key, value) ->
            if (value is JsonArray) {
                encodeJsonArray(xmlBuilder, key, value)
            } else {
                encodeJsonElement(xmlBuilder, key, value)
            }
        }
    }

    fun encode(json: JsonObject, rootTag: String? = null): String {
        val builder = StringBuilder()
        // Without a root tag the members sit side by side, so {"a":1,"b":2} gives
        // <a>1</a><b>2</b>.
        if (rootTag == null) {
            encodeJsonObject(builder, json)
        } else {
            encodeJsonElement(builder, rootTag, json)
        }
        return builder.toString()
    }
}

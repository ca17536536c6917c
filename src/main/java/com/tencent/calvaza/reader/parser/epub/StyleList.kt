/*
 * Holds a list of property stacks, one Deque of PropertyValue per entry, and rebuilds it from
 * JSON. from expects an array of arrays whose objects carry "property" and "value" strings, and it
 * keeps the order at both levels.
 */
package com.tencent.calvaza.reader.parser.epub

import com.alibaba.fastjson.JSONArray
import com.galvito.cssparser.PropertyValue
import java.util.ArrayDeque
import java.util.Deque

open class StyleList : ArrayList<Deque<PropertyValue>>() {
    companion object {
        fun from(array: JSONArray): StyleList {
            val styleList = StyleList()
            for (i in 0 until array.size) {
                val jsonArray = array.getJSONArray(i)
                val deque = ArrayDeque<PropertyValue>()
                for (j in 0 until jsonArray.size) {
                    val prop = jsonArray.getJSONObject(j)
                    PropertyValue(prop.getString("property"), prop.getString("value")).apply { deque.add(this) }
                }
                styleList.add(deque)
            }
            return styleList
        }
    }
}

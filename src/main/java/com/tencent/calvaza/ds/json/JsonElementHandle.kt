package com.tencent.calvaza.ds.json

import kotlinx.serialization.json.JsonElement

/**
 * 辅助操作 JsonArray 或 JsonObject 中的元素：reset 时用由 origin 生成的新对象替换原位置的元素，stringFormat 输出该元素所在的路径。
 */
sealed interface JsonElementHandle {
    fun reset(origin: HashMap<String, JsonElement>)
    /**
     * Builds a "->"-joined path from the outermost handle down to this element.
     */
    fun stringFormat(): StringBuilder
}

/*
 * Parses review pictures from a JSON array string with fastjson into ReviewPicture values. Each
 * element goes through fromJson, which needs a url and defaults width and height to 0 and type to
 * BOOK. The name and type fields are set after construction, so data-class equality and copy do
 * not include them. Each parse error is logged and gives null or an empty list instead of being
 * thrown.
 */
package com.tencent.calvaza.singlereviewservice.domain

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.review.domain.PhotoIdentifierType
import com.tencent.calvaza.util.WRLog

data class ReviewPicture(
        val url: String,
        val width: Int,
        val height: Int
) {
    var name: String? = null
    var type = PhotoIdentifierType.BOOK

    companion object {
        private const val TAG = "ReviewImg"
        private fun fromJson(json: JSONObject): ReviewPicture? {
            try {
                // A missing url rejects the element, while getIntValue gives 0 when width or
                // height is absent.
                val url = json.getString("url") ?: return null
                val width = json.getIntValue("width")
                val height = json.getIntValue("height")
                val name = json.getString("name")
                // The type value is converted to PhotoIdentifierType and falls back to BOOK when
                // it is absent; a conversion failure goes to the catch below.
                val type = json.getObject("type", PhotoIdentifierType::class.java) ?: PhotoIdentifierType.BOOK
                return ReviewPicture(url, width, height).apply {
                    this.name = name
                    this.type = type
                }
            } catch (e: Exception) {
                WRLog.log(Log.WARN, TAG, "fromJson: failed $json", e)
            }
            return null
        }

        fun firstItemFromJsonArray(jsonArray: String?): ReviewPicture? {
            if (jsonArray.isNullOrEmpty()) {
                return null
            }
            try {
                val array = JSON.parseArray(jsonArray)
                if (array.isEmpty()) {
                    return null
                }
                val json = array.getJSONObject(0)
                return fromJson(json)
            } catch (e: Exception) {
                WRLog.log(Log.WARN, TAG, "fromJsonArray: failed $jsonArray", e)
            }
            return null
        }

        fun fromJsonArray(jsonArray: String?): List<ReviewPicture> {
            if (jsonArray.isNullOrEmpty()) {
                return emptyList()
            }
            try {
                val array = JSON.parseArray(jsonArray)
                if (array.isEmpty()) {
                    return emptyList()
                }
                val list = ArrayList<ReviewPicture>(array.size)
                // Elements that fromJson rejects are skipped, so the result can be shorter than
                // the array: three elements where one lacks a url give two pictures.
                for (i in 0 until array.size) {
                    val json = array.getJSONObject(i)
                    val picture = fromJson(json)
                    if (picture != null) {
                        list.add(picture)
                    }
                }
                return list
            } catch (e: Exception) {
                WRLog.log(Log.WARN, TAG, "fromJsonArray: failed $jsonArray", e)
            }
            return emptyList()
        }
    }
}

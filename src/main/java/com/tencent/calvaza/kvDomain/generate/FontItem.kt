/*
 * Holds one font entry as fastjson maps it, with two properties bound to JSON keys other than
 * their own names, and compares entries by value.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.annotation.JSONField

class FontItem {

        var index: Int? = null
        var version: Float? = null
        var suffix: String? = null
        var zipSize: Long? = null
        var fileSize: Long? = null
        var url: String? = null
        var baseRegularValue: Float = 1.5f
        var font: String? = null
        var singleTypeIndex: Int = 0
        /**
         * fastjson reads and writes this under the key isVIPFont; it stays an Int and defaults to
         * 0.
         */
        @JSONField(name = "isVIPFont")
        var vipFont: Int = 0
        var postScriptName: String? = null
        var previewImageUrl: String? = null
        var Sha256: String? = null
        var fontType: String? = null
        /**
         * Serialized as fontName in JSON, not under the property's own name.
         */
        @JSONField(name = "fontName")
        var fontCNName: String? = null
        var fontTypeIndex: Int = -1

    override fun equals( other:Any?):Boolean{
        if (this === other){
            return true
        }
        if (other == null || other !is FontItem){
            return false
        }
        // All sixteen properties must match; nullable ones count as equal when both are null.
        if (font == other.font && fontCNName == other.fontCNName && index == other.index && version == other.version
                && suffix == other.suffix && zipSize == other.zipSize && fileSize == other.fileSize
                && url ==other.url && baseRegularValue == other.baseRegularValue
                && vipFont == other.vipFont && postScriptName == other.postScriptName
                && previewImageUrl == other.previewImageUrl && Sha256 == other.Sha256
                && fontType == other.fontType && fontTypeIndex == other.fontTypeIndex
                && singleTypeIndex == other.singleTypeIndex){
            return true
        }
        return false
    }


}

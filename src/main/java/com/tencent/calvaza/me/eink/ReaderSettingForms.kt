package com.tencent.calvaza.me.eink

import com.tencent.calvaza.storage.setting.ReaderSettingInterface

/** Whether paragraphs start indented: the reader setting's isIndentFirstLine under the name the settings screen uses. */
var ReaderSettingInterface.indentFirstLine: Boolean
    get() = isIndentFirstLine
    set(value) {
        isIndentFirstLine = value
    }

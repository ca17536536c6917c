/*
 * Holds a reading status whose Int fields use -1 for "not set", with optional per-book entries in
 * statusList.
 */
package com.tencent.calvaza.model.customize

import com.alibaba.fastjson.annotation.JSONField

class ReadStatus {
    var status = -1

    /**
     * A Kotlin property named isX gets a setter named setX, so the annotation on both accessors
     * keeps the JSON key "isStartReading".
     */
    @get:JSONField(name = "isStartReading")
    @set:JSONField(name = "isStartReading")
    var isStartReading = -1
    var finishReading = -1
    var wx = -1
    var statusList : List<StatusItem>? = null

    var finishedBookCount = -1
    var finishedBookIndex = -1
    var finishedDate = -1

    override fun toString(): String {
        return "status:" + this.status + " isStartReading:" + this.isStartReading + " finishReading:" + this.finishReading + " ";
    }
}

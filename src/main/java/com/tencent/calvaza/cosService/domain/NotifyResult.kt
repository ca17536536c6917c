/*
 * Models a status notification parsed with fastjson, whose flags are derived from the integer
 * status; -1 means no status was set, so every flag reads false.
 */
package com.tencent.calvaza.cosService.domain

import com.alibaba.fastjson.JSON

open class NotifyResult {
    var errcode = 0
    var errmsg: String = ""
    var bookId: String = ""
    var status = -1

    val completed: Boolean
        get() {
            return status == 0
        }

    /**
     * Both 2 and 3 count as failure, so a result whose status is STATUS_ALREADY_EXISTS (3) reports
     * fail as true and completed as false.
     */
    val fail: Boolean
        get() {
            return status == 2 || status == 3
        }

    val processing: Boolean
        get() {
            return status == 1
        }

    /**
     * uploaded is the same as completed, so it is true only for status 0.
     */
    val uploaded: Boolean
        get() {
            return completed
        }

    override fun toString(): String {
        return "{status=" + status +
                ", errcode=" + errcode +
                ", errmsg=" + errmsg + "}"
    }

    companion object {
        const val STATUS_NONE = -1
        const val STATUS_SUCCESS = 0
        const val STATUS_ALREADY_EXISTS = 3
        const val STATUS_PARSE_ERROR = 2
        const val STATUS_PROCESSING = 1
        /**
         * If parsing throws any exception or error, this returns a fresh NotifyResult with status
         * -1, errcode 0 and an empty errmsg.
         */
        fun parse(json: String): NotifyResult {
            return try {
                JSON.parseObject(json, NotifyResult::class.java)
            } catch (e: Throwable) {
                NotifyResult()
            }
        }
    }
}

/*
 * Pairs a download Status with a mutable percent, and formats both as text.
 */
package com.tencent.calvaza.audio.cache

class DownloadStatus(val status: Status, var percent: Int) {
    enum class Status {
        START, DOWNLOADING, FINISH, CANCEL, ERROR
    }

    override fun toString(): String {
        return "status: $status, percent: $percent"
    }
}

/*
 * Names three trial states, CLOSE, OPEN and NEVER, with no payload.
 */
package com.tencent.calvaza.book.domain

enum class ReaderTranslateTrialStatus {
    CLOSE,
    OPEN,
    NEVER,
}

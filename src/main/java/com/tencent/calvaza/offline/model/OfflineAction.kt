/*
 * Status actions that transformOfflineStatus maps to offline status codes.
 */
package com.tencent.calvaza.offline.model

enum class OfflineAction {

    SET,
    CANCEL,
    START,
    END,
    ERROR,
    CLEAN

}

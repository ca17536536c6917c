package com.tencent.calvaza.feedback.model

/**
 * One reason a user can be reported for: its number as the server knows it ([accuseType], the
 * order of the report dialog) and the title shown for it.
 */
class UserAccuseItem {
    var accuseType: Int = 0
    var accuseTitle: String = ""
}

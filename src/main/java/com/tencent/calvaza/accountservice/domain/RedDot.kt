/*
 * Red-dot flags packed as bits, one per constant by ordinal.
 */
package com.tencent.calvaza.accountservice.domain

enum class RedDot(private val defaultBoolean: Boolean = false) {
    GIFT_HISTORY,
    FOLLOW,
    IDENTIFY(true),
    PERSONAL_TAB,
    HAS_NEW_WECHAT_USER,
    TIME_LINE_TAB,
    BOOK_INVENTORY,
    DISCOVER_FOR_FM,
    FM_BUTTON,
    STORE,
    MEMBERSHIP,
    TURN_PAGE_TYPE,
    SHELF_TAB,
    FOLLOWING,
    FIRST_LOGIN_WECHAT,
    READING_TEAM(true),
    USER_PRIVACY_UPDATE;

    private val bit: Int

    init {
        // Ordinal-based, so reordering or inserting constants changes each bit; an Int holds at
        // most 32.
        bit = 1 shl ordinal
    }

    fun bit(): Int {
        return bit
    }

    companion object {
        val defaultAttr: Int
            get() {
                var attr = 0
                for (redDot in RedDot.values()) {
                    if (redDot.defaultBoolean) {
                        // IDENTIFY is bit 4 and READING_TEAM is bit 32768, so defaultAttr is
                        // 32772.
                        attr = attr or redDot.bit
                    }
                }
                return attr
            }
    }
}

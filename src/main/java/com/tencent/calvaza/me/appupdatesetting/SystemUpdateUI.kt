package com.tencent.calvaza.me.appupdatesetting

/**
 * Declares no members and holds no state.
 */
class SystemUpdateUI {}

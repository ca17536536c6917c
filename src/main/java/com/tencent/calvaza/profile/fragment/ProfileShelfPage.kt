package com.tencent.calvaza.profile.fragment

/**
 * The tabs of a user's shelf on the profile screens, in tab order: the books being read, the
 * books finished, and the mixed list that holds both.
 */
enum class ProfileShelfPage {
    CurrentRead,
    FinishRead,
    MixinRead
}

package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.utils.IntBitDelegateProperty

// Pay type flags stored as single bits of the pay type value
val Int.isMemberPayType by IntBitDelegateProperty(22)
/**
 * Bit 23 of the same value, independent of the member bit 22.
 */
val Int.IsTrialPayType by IntBitDelegateProperty(23)

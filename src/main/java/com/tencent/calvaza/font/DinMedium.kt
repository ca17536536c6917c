/*
 * Describes the CalvaZaLS-Medium.otf font, with no display name or icon.
 */
package com.tencent.calvaza.font

class DinMedium : FontInfo(name = "CalvaZaLS-Medium.otf", nameRes = 0, icon = 0)

/*
 * Describes the CalvaZaLS-Bold.otf font, with no display name or icon.
 */
package com.tencent.calvaza.font

class DinBold : FontInfo(name = "CalvaZaLS-Bold.otf", nameRes = 0, icon = 0)

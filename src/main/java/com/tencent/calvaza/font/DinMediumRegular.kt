/*
 * Describes the CalvaZaLS-Regular.otf font, with no display name or icon.
 */
package com.tencent.calvaza.font

class DinMediumRegular : FontInfo(name = "CalvaZaLS-Regular.otf", nameRes = 0, icon = 0)

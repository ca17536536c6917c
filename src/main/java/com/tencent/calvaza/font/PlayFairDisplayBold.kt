/*
 * Playfair Display Bold entry passing 0 for both resource ids.
 */
package com.tencent.calvaza.font

class PlayFairDisplayBold : FontInfo(
  FontRepo.FONT_NAME_PLAY_FAIR_DISPLAY_BOLD, 0, 0
)

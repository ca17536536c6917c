/*
 * Playfair Display Regular entry passing 0 for both resource ids.
 */
package com.tencent.calvaza.font

class PlayFairDisplayRegular : FontInfo(
  FontRepo.FONT_NAME_PLAY_FAIR_DISPLAY_REGULAR, 0, 0
)

/*
 * Describes the FZLTHProGBK_DB.TTF font, with no display name or icon.
 */
package com.tencent.calvaza.font

class FANGZHENGLANTINGHEIDB: FontInfo(name = "FZLTHProGBK_DB.TTF", nameRes = 0, icon = 0)

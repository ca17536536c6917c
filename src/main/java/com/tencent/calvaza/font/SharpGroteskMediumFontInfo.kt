/*
 * FontInfo for SharpGroteskTRIALMedium16.ttf, passing zero for both integer arguments.
 */
package com.tencent.calvaza.font

class SharpGroteskMediumFontInfo : FontInfo("SharpGroteskTRIALMedium16.ttf", 0, 0)

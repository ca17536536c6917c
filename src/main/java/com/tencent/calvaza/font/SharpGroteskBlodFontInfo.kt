/*
 * FontInfo for SharpGroteskTRIALSmBold15.ttf, passing zero for both integer arguments.
 */
package com.tencent.calvaza.font

class SharpGroteskBlodFontInfo : FontInfo("SharpGroteskTRIALSmBold15.ttf", 0, 0)

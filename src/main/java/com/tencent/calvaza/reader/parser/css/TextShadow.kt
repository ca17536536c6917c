/*
 * Holds one text shadow's color, offsets and blur radius, built from a four-token shadow
 * declaration. parseShadow accepts the color either first or last and passes each of the three
 * sizes through parseSizeValue, which scales some units by the current text size.
 */
package com.tencent.calvaza.reader.parser.css

class TextShadow {
    var shadowColor: Int = 0
    var offsetX: Float = 0.0f
    var offsetY: Float = 0.0f
    var radius: Float = 0.0f

    companion object {
        private fun parseSizeValue(value: String, textSize: Float, ptToSp: Float): Float {
            // When CSS.isRelativeToFontSize holds, the number parsed with ptToSp is multiplied by
            // textSize; otherwise the raw float is used unchanged.
            return if (CSS.isRelativeToFontSize(value)) {
                Parser.parseFloat(value, ptToSp) * textSize
            } else {
                Parser.parseRawFloat(value)
            }
        }

        fun parseShadow(values: Array<String>, textSize: Float, ptToSp: Float): TextShadow? {
            // Only exactly four tokens are accepted, and any other count, or no color at either
            // end, yields null; if both ends match a color, the color-first reading wins.
            return if (values.size == 4) {
                if (CSS.matchColor(values[0])) {
                    val shadow = TextShadow()
                    shadow.shadowColor = Parser.parseColor(values[0])
                    shadow.offsetX = parseSizeValue(values[1], textSize, ptToSp)
                    shadow.offsetY = parseSizeValue(values[2], textSize, ptToSp)
                    shadow.radius = parseSizeValue(values[3], textSize, ptToSp)
                    shadow
                } else if (CSS.matchColor(values[3])) {
                    val shadow = TextShadow()
                    shadow.offsetX = parseSizeValue(values[0], textSize, ptToSp)
                    shadow.offsetY = parseSizeValue(values[1], textSize, ptToSp)
                    shadow.radius = parseSizeValue(values[2], textSize, ptToSp)
                    shadow.shadowColor = Parser.parseColor(values[3])
                    shadow
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}

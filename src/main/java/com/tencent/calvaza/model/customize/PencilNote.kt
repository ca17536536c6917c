/*
 * Describes a pencil note: an image and its size, a text range, several drawing URLs, a type and
 * an update time, all with default values.
 */
package com.tencent.calvaza.model.customize

class PencilNote {
    var imageUrl = ""

    var imageWidth = 0
    var imageHeight = 0

    var rangeStart = Integer.MIN_VALUE
    var rangeEnd = Integer.MIN_VALUE

    var andDrawingUrl = ""
    var drawingUrl = ""
    var doddleDrawingUrl = ""

    var type = TYPE_NOTE
    var contextAbstract = ""
    var updateTime: Long = 0

    /**
     * Prints doddleDrawingUrl under the label shapeDrawingUrl and leaves out the range, type and
     * contextAbstract.
     */
    override fun toString(): String {
        return "imageUrl=$imageUrl,imageWidth=$imageWidth,imageHeight=$imageHeight,andDrawingUrl=$andDrawingUrl," +
                "drawingUrl=$drawingUrl,shapeDrawingUrl=$doddleDrawingUrl,updateTime=$updateTime"
    }

    companion object {
        const val TYPE_NOTE = 0
        const val TYPE_FULL_SCREEN_HANDWRITE = 1
    }
}

/*
 * Holds one handwritten pen shape over a two-page reader spread and re-draws it against the
 * current text layout. Strokes are kept twice: lineList and rect in stored units, and drawLineList
 * and pxRect in pixels. generatePxData and generateDpData convert one set into the other, and
 * drawing and classification read only the px set. While the user writes, init, add and addNew
 * grow the px strokes and clear the cached type, and checkType later sorts the shape into Line,
 * Rect or Shape. onDraw maps the stored start and end characters to screen rects through toRect,
 * then re-fits the strokes to the text with onDrawLine or drawBreakLineRectType, or draws them
 * freely with drawShapeType; each renderer records hit rects in drawLineRect and drawRect.
 */
package com.tencent.calvaza.reader.pencil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.os.SystemClock
import android.util.Log
import com.qmuiteam.qmui.kotlin.px2dp
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.nativec.WRBitmapNativeUtils
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import kotlin.math.abs

class HandWriteShape {

    /**
     * Cached shape kind. 0, the same value as None, means not yet classified, and the type getter
     * fills it on first read. add, addNew and combineShape reset it to 0 because new points can
     * change the answer.
     */
    var mType = 0
    /**
     * When true, isLine always answers false, so a merged shape is never classified as a straight
     * line whatever its bounds.
     */
    var hasCombined = false
    /**
     * Non-null means lineList and rect are multiplied by screen density in generatePxData. Null
     * means they are copied into the px fields unchanged.
     */
    var platform: Int? = null
    /**
     * Stroke points as stored. generateDpData rebuilds this list from drawLineList, so it does not
     * reflect live edits until that runs.
     */
    var lineList = mutableListOf<HandWriteLine>()
    @Transient
    var drawLineList = mutableListOf<HandWriteLine>()
    /**
     * Filled by generatePxData and generateDpData, always keyed by the px line with the stored
     * line as value, and cleared at the start of both.
     */
    @Transient
    var drawLineListMap = mutableMapOf<HandWriteLine, HandWriteLine>()
    /**
     * Bounds of the strokes in the units of lineList.
     */
    var rect = ShapeRectF()
    /**
     * Bounds of drawLineList in px. checkType, isLine, drawFakeShape and every renderer offset
     * points by its left and top.
     */
    @Transient
    var pxRect = ShapeRectF()
    /**
     * Hit rects from the latest drawing: each covers a run of points of one line after scaling,
     * and maps to that px line. onDraw clears it first.
     */
    @Transient
    var drawLineRect = mutableMapOf<ShapeRectF, HandWriteLine>()
    /**
     * One rect per renderer call, the union of that call's per-line bounds. Queued line actions
     * can add more entries after onDraw has returned.
     */
    @Transient
    var drawRect = mutableListOf<ShapeRectF>()
    var newCreated = true
    var state = 0
    /**
     * Character anchors for the shape's start (leftCornerInfo) and end (rightCornerInfo), with
     * percent offsets inside those characters' rects.
     */
    var shapePosition = ShapePosition()
    /**
     * Any non-zero mType is returned as is, so a kind set through the setter, copy or cloneShape
     * is never re-checked. checkType never returns 0, so it runs at most once after each change.
     */
    var type: Int
        get() {
            if (mType != 0) {
                return mType
            } else {
                mType = checkType()
                return mType
            }
        }
        set(value) {
            mType = value
        }

    /**
     * Returns Line when pxRect is line-like and the shape was not combined. Otherwise, a shape
     * more than 70 px wide and 50 px tall is drawn into an off-screen bitmap of pxRect's size and
     * passed to the native isHollowRect test with 90 as its second argument; a true answer gives
     * Rect. Smaller shapes, a false answer or an exception give Shape. For example, a 60 x 200
     * shape skips the bitmap step and returns Shape.
     */
    fun checkType(): Int {
        if (isLine()) return Line
        if (pxRect.width() > 70 && pxRect.height() > 50) {
            var bitmapRectRes = false
            val startTime = SystemClock.elapsedRealtime()
            // The bitmap size truncates the float size. drawFakeShape shifts strokes by pxRect's
            // left and top so they land inside it.
            val bitmapRect = Bitmap.createBitmap(pxRect.width().toInt(), pxRect.height().toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmapRect)
            drawFakeShape(canvas)
            // Exceptions from the native test are dropped, leaving bitmapRectRes false, so the
            // shape falls back to Shape.
            try {
                if (WRBitmapNativeUtils.isHollowRect(bitmapRect, 90)) {
                    bitmapRectRes = true
                }
            } catch (e: Exception) {
            } finally {
                DateUtil.getCost(startTime)
                // Recycled in finally, so the bitmap's memory is released on both the normal and
                // the exception path.
                bitmapRect.recycle()
            }
            if (bitmapRectRes) {
                return Rect
            }
        }
        return Shape
    }

    /**
     * Takes over the other shape's list and rect objects instead of copying their contents, so
     * later edits through either shape show in both. pxRect, drawLineListMap, shapePosition and
     * newCreated are left as they were.
     */
    fun cloneShape(shape: HandWriteShape) {
        lineList = shape.lineList
        drawLineList = shape.drawLineList
        rect = shape.rect
        state = shape.state
        hasCombined = shape.hasCombined
        mType = shape.mType
    }

    /**
     * Merges another shape's px strokes into this one: its lines are added by reference and its px
     * bounds appended. The cached type is cleared so the next read of type classifies the merged
     * result. lineList and rect are not touched, so the stored side shows the merge only after
     * generateDpData.
     */
    fun combineShape(shape: HandWriteShape) {
        mType = 0
        pxRect.append(shape.pxRect)
        drawLineList.addAll(shape.drawLineList)
    }

    /**
     * Copies contents into this shape's own lists, map and rects, so adding or removing lines on
     * one side does not affect the other. The line objects themselves and shapePosition are still
     * shared.
     */
    fun copy(shape: HandWriteShape) {
        lineList.clear()
        lineList.addAll(shape.lineList)
        drawLineList.clear()
        drawLineList.addAll(shape.drawLineList)
        drawLineListMap.clear()
        drawLineListMap.putAll(shape.drawLineListMap)
        rect.set(shape.rect)
        pxRect.set(shape.pxRect)
        state = shape.state
        shapePosition = shape.shapePosition
        hasCombined = shape.hasCombined
        mType = shape.mType
        newCreated = shape.newCreated
    }

    fun isLine(): Boolean {
        return pxRect.isLine() && !hasCombined
    }

    /**
     * Continues the current stroke: the point grows pxRect and is appended to the last line. With
     * no line started yet, only pxRect changes, so init or addNew has to come first. rect is not
     * updated here.
     */
    fun add(x: Float, y: Float) {
        mType = 0 //没有确定过type
        pxRect.append(x, y)
        drawLineList.lastOrNull()?.add(x, y)
    }

    /**
     * Starts another stroke at this point. Unlike add, it also passes the point to rect.
     */
    fun addNew(x: Float, y: Float) {
        mType = 0 //没有确定过type
        pxRect.append(x, y)
        rect.append(x, y)
        drawLineList.add(HandWriteLine().apply {
            init(x, y)
        })
    }

    /**
     * Starts the first stroke. pxRect collapses to the single point, dropping any earlier bounds,
     * and a new line holding just this point is appended.
     */
    fun init(x: Float, y: Float) {
        pxRect.set(x, y, x, y)
        drawLineList.add(HandWriteLine().apply {
            init(x, y)
        })
    }

    /**
     * These helpers compare only px bounds, not individual points, so they depend on pxRect being
     * current.
     */
    fun distanceBetweenShape(shape: HandWriteShape): Float {
        return pxRect.distanceBetweenRectF(shape.pxRect)
    }

    fun distanceToPoint(x: Float, y: Float) : Float {
        return pxRect.distanceToPoint(x, y)
    }

    /**
     * Delegates to pxRect.afterAppendHeight with the other shape's px bounds; neither shape is
     * changed.
     */
    fun afterAppendHeight(shape: HandWriteShape): Float {
        return pxRect.afterAppendHeight(shape.pxRect)
    }

    /**
     * 找到chapterUid和dataPos对应的字符在左右页中的区域
     */
    fun toRect(chapterUid: Int, dataPos: Int, leftPageView: PageView?, rightPageView: PageView?): Rect? {
        // The left page is tried first. A match needs the same chapter and a dataPos inside the
        // page's first-to-last character range, with both ends inclusive. If the character is on
        // the page but pos2UiRectInPage gives null, the right page is still tried.
        if (leftPageView != null && leftPageView.chapterUid == chapterUid) {
            val uiPos = leftPageView.page.intervalInChar()
            val startPos = leftPageView.page.cursor.uiPos2dataPosInChar(leftPageView.chapterUid, uiPos[0])
            val endPos = leftPageView.page.cursor.uiPos2dataPosInChar(leftPageView.chapterUid, uiPos[1])
            if (startPos <= dataPos && dataPos <= endPos) {
                val cursor = leftPageView.page.cursor.dataPos2UiPosInChar(leftPageView.chapterUid, dataPos)
                val rect = leftPageView.page.pos2UiRectInPage(cursor)
                if (rect != null) {
                    // Adding the content margins turns page-content coordinates into view
                    // coordinates.
                    rect.offset(leftPageView.mContentLeftMargin, leftPageView.mContentTopMargin)
                    return rect
                }
            }
        }
        if (rightPageView != null && rightPageView.chapterUid == chapterUid) {
            val uiPos = rightPageView.page.intervalInChar()
            val startPos = rightPageView.page.cursor.uiPos2dataPosInChar(rightPageView.chapterUid, uiPos[0])
            val endPos = rightPageView.page.cursor.uiPos2dataPosInChar(rightPageView.chapterUid, uiPos[1])
            if (startPos <= dataPos && dataPos <= endPos) {
                val cursor = rightPageView.page.cursor.dataPos2UiPosInChar(rightPageView.chapterUid, dataPos)
                val rect = rightPageView.page.pos2UiRectInPage(cursor)
                if (rect != null) {
                    // Right-page rects also shift by the left page's width (0 without a left
                    // page), so both pages share one coordinate space running left to right across
                    // the spread.
                    rect.offset((leftPageView?.width ?: 0) + rightPageView.mContentLeftMargin, rightPageView.mContentTopMargin)
                    return rect
                }
            }
        }
        // Null when neither page holds the character or no rect could be produced for it.
        return null
    }

    /**
     * Draws each px line with its points shifted so pxRect's top-left lands on (pxLeft, pxTop),
     * then scales about that corner. Width is never shrunk: when the span pxRight - pxLeft is
     * narrower than pxRect, the scale stays 1 and points too far from the line's first x are
     * skipped. Example: span 300 and width 400 give fixRatio 0.75, so the scale is 1 and points
     * past 300 px are dropped; span 600 gives a scale of 1.5. Height fits pxBottom - pxTop when
     * given, otherwise it follows the x scale.
     */
    private fun drawLineType(canvas: Canvas, drawCanvas: Canvas, drawPath: Path, drawPaint: Paint, pxLeft: Float, pxTop: Float, pxRight: Float, pxBottom: Float? = null) {
        val elementRect = pxRect
        val drawRect = ShapeRectF()
        drawLineList.forEach { line ->
            val drawRectList = mutableMapOf<ShapeRectF, HandWriteLine>()
            val drawLineRectTemp = ShapeRectF()
            var rect = ShapeRectF()
            val maxLine = pxRight - pxLeft
            val fixRatio = maxLine / elementRect.width()
            var canScaleLeftRight = Float.MAX_VALUE
            if (fixRatio < 1) {
                canScaleLeftRight = maxLine
            }
            val pointList = line.pointList
            val elementOffsetX = (elementRect.left - pxLeft)
            val elementOffsetY = (elementRect.top - pxTop)
            // With an empty point list the loop never runs, so nothing is added to the path and
            // the line contributes no rects.
            var xPre = pointList.getOrNull(0)?.first ?: 0f
            var yPre = pointList.getOrNull(0)?.second ?: 0f
            val xFirst = xPre
            val xOffsetPre = xPre - elementOffsetX
            val yOffsetPre = yPre - elementOffsetY
            var rectCount = 0
            // xFirst is the line's own first x, so the cut-off is measured separately for each
            // line, not from pxRect's left.
            for ((pointIndex, point) in pointList.withIndex()) {
                // 超出可绘制的宽度后不再绘制剩余的点
                if (point.first - xFirst > canScaleLeftRight) {
                    break
                }
                if (pointIndex == 0) {
                    drawPath.moveTo(xOffsetPre, yOffsetPre)
                }
                // Chunking: the counter restarts at 0 on the point that closes a chunk, so with
                // DRAW_RECT_COUNT at 10, chunks close at point indexes 10, 21, 32 and so on. The
                // closed rect is stored against this line and a new one begins.
                if (rectCount == DRAW_RECT_COUNT) {
                    rectCount = 0
                    drawRectList[rect] = line
                    rect = ShapeRectF()
                } else {
                    rectCount++
                }
                // A fresh chunk starts at the previous point rather than the current one. Later
                // points are appended to widen it.
                if (rect.realEmpty()) {
                    val xPreTmp = xPre - elementOffsetX
                    val yPreTmp = yPre - elementOffsetY
                    rect.set(xPreTmp, yPreTmp, xPreTmp, yPreTmp)
                } else {
                    rect.append(point.first - elementOffsetX, point.second - elementOffsetY)
                }
                if (drawLineRectTemp.realEmpty()) {
                    val xPreTmp = xPre - elementOffsetX
                    val yPreTmp = yPre - elementOffsetY
                    drawLineRectTemp.set(xPreTmp, yPreTmp, xPreTmp, yPreTmp)
                } else {
                    drawLineRectTemp.append(point.first - elementOffsetX, point.second - elementOffsetY)
                }
                // Each segment is a quadratic curve with the previous point as control and the
                // midpoint to the current point as end, which smooths corners. The path therefore
                // ends at the midpoint before the last point, not at the last point itself.
                drawPath.quadTo(xPre - elementOffsetX, yPre - elementOffsetY, (xPre + point.first) / 2 - elementOffsetX, (yPre + point.second) / 2 - elementOffsetY)
                xPre = point.first
                yPre = point.second
            }
            //item补上最后一个
            if (rect.realEmpty().not()) {
                drawRectList[rect] = line
            }
            val drawPathMatrix = Matrix()
            val scaleXTemp = maxOf(fixRatio, 1f)
            var scaleYTemp = scaleXTemp
            if (pxBottom != null) {
                scaleYTemp = (pxBottom - pxTop) / elementRect.height()
            }
            drawRectList.forEach { (rect, _) ->
                rect.scaleByParent(scaleXTemp, scaleYTemp, pxLeft, pxTop)
            }
            drawLineRectTemp.scaleByParent(scaleXTemp, scaleYTemp, pxLeft, pxTop)
            // The chunks go into the shape-wide map, each keyed by its rect and pointing at the px
            // line it came from.
            drawLineRect.putAll(drawRectList)
            // The matrix pivots on (pxLeft, pxTop), the corner the points were shifted to, so that
            // corner stays fixed. The rects above use the same scale and pivot, so they match the
            // drawn path.
            drawPathMatrix.setScale(scaleXTemp, scaleYTemp, pxLeft, pxTop)
            drawPath.transform(drawPathMatrix)
            // The same path is drawn to both canvases. reset then empties it, because the caller's
            // drawPath object is reused for every line.
            canvas.drawPath(drawPath, drawPaint)
            drawCanvas.drawPath(drawPath, drawPaint)
            drawPath.reset()

            // drawRect here is the local union rect, which shadows the field; the field receives
            // it only after all lines are done.
            if (drawRect.realEmpty()) {
                drawRect.set(drawLineRectTemp)
            } else {
                drawRect.append(drawLineRectTemp)
            }
        }
        if (drawRect.realEmpty().not()) {
            this.drawRect.add(drawRect)
        }
    }

    /**
     * Works like drawLineType but fits the shape into the box instead of cutting it. The x scale
     * is (pxRight - pxLeft) / pxRect.width(), so a 200 px wide shape aimed at a 300 px column is
     * stretched by 1.5 and every point is kept. The y scale fits pxBottom - pxTop to the shape's
     * height when pxBottom is given, otherwise it follows the x scale and keeps proportions.
     */
    private fun drawRectType(canvas: Canvas, drawCanvas: Canvas, drawPath: Path, drawPaint: Paint, pxLeft: Float, pxTop: Float, pxRight: Float, pxBottom: Float? = null) {
        val elementRect = pxRect
        val drawRect = ShapeRectF()

        drawLineList.forEach { line ->
            val drawRectList = mutableMapOf<ShapeRectF, HandWriteLine>()
            val drawLineRectTemp = ShapeRectF()
            var rect = ShapeRectF()
            val pointList = line.pointList
            val elementOffsetX = (elementRect.left - pxLeft)
            val elementOffsetY = (elementRect.top - pxTop)
            var xPre = pointList.getOrNull(0)?.first ?: 0f
            var yPre = pointList.getOrNull(0)?.second ?: 0f
            var rectCount = 0
            // Points are shifted by pxRect's top-left minus the target corner, so the shape's
            // top-left maps to (pxLeft, pxTop) before scaling.
            pointList.forEachIndexed { pointIndex, point ->
                val xOffsetPointTemp = point.first - elementOffsetX
                val yOffsetPointTemp = point.second - elementOffsetY
                val xOffsetPre = xPre - elementOffsetX
                val yOffsetPre = yPre - elementOffsetY
                if (pointIndex == 0) {
                    drawPath.moveTo(xOffsetPre, yOffsetPre)
                }
                if (rectCount == DRAW_RECT_COUNT) {
                    rectCount = 0
                    drawRectList[rect] = line
                    rect = ShapeRectF()
                } else {
                    rectCount++
                }
                if (rect.realEmpty()) {
                    rect.set(xOffsetPre, yOffsetPre, xOffsetPre, yOffsetPre)
                } else {
                    rect.append(xOffsetPointTemp, yOffsetPointTemp)
                }
                if (drawLineRectTemp.realEmpty()) {
                    drawLineRectTemp.set(xOffsetPre, yOffsetPre, xOffsetPre, yOffsetPre)
                } else {
                    drawLineRectTemp.append(xOffsetPointTemp, yOffsetPointTemp)
                }
                drawPath.quadTo(xOffsetPre, yOffsetPre, (xPre + point.first) / 2 - elementOffsetX, (yPre + point.second) / 2 - elementOffsetY)
                xPre = point.first
                yPre = point.second
            }
            //item补上最后一个
            if (rect.realEmpty().not()) {
                drawRectList[rect] = line
            }
            val drawPathMatrix = Matrix()
            // A narrower column gives a scale below 1 here, so, unlike drawLineType, the shape is
            // squeezed to fit.
            val scaleXTemp = (pxRight - pxLeft) / elementRect.width()
            var scaleYTemp = scaleXTemp
            if (pxBottom != null) {
                scaleYTemp = (pxBottom - pxTop) / elementRect.height()
            }
            drawRectList.forEach { (rect, _) ->
                rect.scaleByParent(scaleXTemp, scaleYTemp, pxLeft, pxTop)
            }
            drawLineRectTemp.scaleByParent(scaleXTemp, scaleYTemp, pxLeft, pxTop)
            drawLineRect.putAll(drawRectList)
            drawPathMatrix.setScale(scaleXTemp, scaleYTemp, pxLeft, pxTop)
            drawPath.transform(drawPathMatrix)
            canvas.drawPath(drawPath, drawPaint)
            drawCanvas.drawPath(drawPath, drawPaint)
            drawPath.reset()

            if (drawRect.realEmpty()) {
                drawRect.set(drawLineRectTemp)
            } else {
                drawRect.append(drawLineRectTemp)
            }
        }
        if (drawRect.realEmpty().not()) {
            this.drawRect.add(drawRect)
        }
    }
    /**
     * Re-fits a BreakLineRect shape to its text anchors. leftRect is the start character and
     * rightRect the end one, and either may be null. The top edge comes from the start rect plus
     * its top percent, and the bottom edge from the end rect's bottom plus its bottom percent. The
     * x range is a page's content column between its side margins. Each case hands one or two
     * boxes to drawRectType, which stretches the full stroke set to fill each box; when no case
     * matches, nothing is drawn.
     */
    private fun drawBreakLineRectType(canvas: Canvas, drawCanvas: Canvas, drawPath: Path, drawPaint: Paint, leftPageView: PageView?, rightPageView: PageView?, leftRect: Rect?, rightRect: Rect?) {
        if (leftRect != null && rightRect != null) {
            val xLeft = leftRect.left + shapePosition.leftCornerInfo.topOffsetXPercent * leftRect.width()
            val yLeft = leftRect.top + shapePosition.leftCornerInfo.topOffsetYPercent * leftRect.height()
            val yRight = rightRect.bottom + (shapePosition.rightCornerInfo.bottomOffsetYPercent ?: 0f) * rightRect.height()
            // The end is below the start, so a single box is drawn in one column, chosen by where
            // the start character sits.
            if (yRight > yLeft) {
                // A start at or past the left page's width lies on the right page, whose column
                // begins at leftPageView.width plus its left margin.
                val twoLine = leftRect.left >= (leftPageView?.width ?: 0)
                if (twoLine && rightPageView != null && leftPageView != null) {
                    drawRectType(canvas, drawCanvas, drawPath, drawPaint, (leftPageView.width + rightPageView.mContentLeftMargin).toFloat(), yLeft, (leftPageView.width + rightPageView.width - rightPageView.mContentRightMargin).toFloat(), yRight)
                } else if (rightPageView != null && leftRect.left >= rightPageView.width) {
                    val pageView = rightPageView
                    val floatLeft = rightPageView.width
                    val contentLeftMargin = pageView.mContentLeftMargin
                    val pageView1 = rightPageView
                    val floatRight = rightPageView.width + pageView1.width - pageView1.mContentRightMargin
                    drawRectType(
                            canvas, drawCanvas, drawPath, drawPaint,
                            (floatLeft + contentLeftMargin).toFloat(), yLeft,
                            floatRight.toFloat(), yRight
                    )
                } else if (leftRect.left < (leftPageView?.width ?: 0) && leftPageView != null) {
                    val pageView = leftPageView
                    val contentLeftMargin = pageView.mContentLeftMargin
                    val pageView1 = leftPageView
                    val floatRight = (leftPageView.width) - pageView1.mContentRightMargin
                    drawRectType(
                            canvas, drawCanvas, drawPath, drawPaint,
                            contentLeftMargin.toFloat(), yLeft,
                            floatRight.toFloat(), yRight
                    )
                }
            } else if (leftPageView != null && rightPageView != null) {
                // The end is not below the start, so two boxes are drawn: one from yLeft down to
                // the left page's content bottom, and one from the right page's content top down
                // to yRight.
                drawRectType(
                        canvas, drawCanvas, drawPath, drawPaint,
                        leftPageView.mContentLeftMargin.toFloat(),
                        yLeft,
                        (leftPageView.width - leftPageView.mContentRightMargin).toFloat(),
                        (leftPageView.height - leftPageView.mContentBottomMargin).toFloat()
                )
                drawRectType(
                        canvas, drawCanvas, drawPath, drawPaint,
                        (leftPageView.width + rightPageView.mContentLeftMargin).toFloat(),
                        rightPageView.mContentTopMargin.toFloat(),
                        (leftPageView.width + rightPageView.width - rightPageView.mContentRightMargin).toFloat(),
                        yRight
                )
            }
        } else if (leftRect != null && leftPageView != null && leftRect.centerX() <= leftPageView.width && rightRect == null) {
            // Only the start is on screen. The box runs from the start down to the content bottom
            // of the page whose half holds the start's center.
            drawRectType(canvas, drawCanvas, drawPath, drawPaint, leftPageView.mContentLeftMargin.toFloat(), leftRect.top + shapePosition.leftCornerInfo.topOffsetYPercent * leftRect.height(), (leftPageView.width - leftPageView.mContentRightMargin).toFloat(), (leftPageView.height - leftPageView.mContentBottomMargin).toFloat())
        } else if (leftRect != null && leftPageView != null && leftRect.centerX() >= leftPageView.width && rightPageView != null && rightRect == null) {
            drawRectType(canvas, drawCanvas, drawPath, drawPaint, leftPageView.width + rightPageView.mContentLeftMargin.toFloat(), leftRect.top + shapePosition.leftCornerInfo.topOffsetYPercent * leftRect.height(), (leftPageView.width + rightPageView.width - rightPageView.mContentRightMargin).toFloat(), (rightPageView.height - rightPageView.mContentBottomMargin).toFloat())
        } else if (leftRect == null && rightRect != null && leftPageView != null && rightRect.centerX() <= leftPageView.width) {
            // Only the end is on screen. The box runs from the content top down to yRight, in the
            // half that holds the end's center.
            val yRight = rightRect.bottom + (shapePosition.rightCornerInfo.bottomOffsetYPercent ?: 0f) * rightRect.height()
            drawRectType(canvas, drawCanvas, drawPath, drawPaint, leftPageView.mContentLeftMargin.toFloat(), leftPageView.mContentTopMargin.toFloat(), (leftPageView.width - leftPageView.mContentRightMargin).toFloat(), yRight)
        } else if (leftRect == null && rightRect != null && leftPageView != null && rightRect.centerX() >= leftPageView.width && rightPageView != null) {
            val yRight = rightRect.bottom + (shapePosition.rightCornerInfo.bottomOffsetYPercent ?: 0f) * rightRect.height()
            drawRectType(canvas, drawCanvas, drawPath, drawPaint, leftPageView.width + rightPageView.mContentLeftMargin.toFloat(), rightPageView.mContentTopMargin.toFloat(), (leftPageView.width + rightPageView.width - rightPageView.mContentRightMargin).toFloat(), yRight)
        }

    }

    /**
     * Re-fits a Line or Rect shape (isRect) to the text between the start character rect
     * elementRect and the end rect lineRightRect, both in spread coordinates from toRect. Rect
     * shapes are drawn at once through drawRectType. Line pieces are mostly queued in
     * delayDrawLineList; their drawAction later calls drawLineType with x bounds the caller
     * supplies, at the y values worked out here. The captured canvases, path and paint must still
     * be usable when it runs. curCycle counts recursion depth.
     */
    fun onDrawLine(canvas: Canvas, drawCanvas: Canvas, drawPath: Path, drawPaint: Paint, leftPageView: PageView?, rightPageView: PageView?, elementRect: Rect?, lineRightRect: Rect?, isRect: Boolean, curCycle : Int,delayDrawLineList: MutableList<DelayDrawLineData>) {
        if (elementRect != null && lineRightRect != null) {
            // Same text row: one piece from the start anchor to the end anchor.
            if (elementRect.top == lineRightRect.top) {
                val leftTopXPercent = shapePosition.leftCornerInfo.topOffsetXPercent
                val x1 = maxOf(0f, elementRect.left + leftTopXPercent * elementRect.width())
                val y1 = elementRect.top + shapePosition.leftCornerInfo.topOffsetYPercent * elementRect.height()
                // The end x takes its percent of the start rect's width and is never left of x1,
                // so a reversed pair gives a zero-length piece.
                val x2 = maxOf(x1, lineRightRect.left + shapePosition.rightCornerInfo.topOffsetXPercent * elementRect.width())
                // Only Rect shapes get a bottom edge, placed below the start rect by the start
                // corner's bottom percent. A null percent leaves y2 null, and the renderer then
                // scales y like x.
                val y2 = if (isRect) shapePosition.leftCornerInfo.bottomOffsetYPercent?.let { it * elementRect.height() + elementRect.bottom }
                else null
                if (isRect) {
                    drawRectType(canvas, drawCanvas, drawPath, drawPaint, x1, y1, x2, y2)
                } else {
                    // A line whose start y is within 1 px of its recorded pxRect top is drawn
                    // right away. Otherwise it is queued with its row top and both anchors.
                    if (abs(y1 - this.pxRect.top) < 1) {
                        drawLineType(canvas, drawCanvas, drawPath, drawPaint, x1, y1, x2, y2)
                    } else {
                        delayDrawLineList.add(
                                DelayDrawLineData().apply {
                                    this.topY = elementRect.top.toFloat()
                                    this.startX = x1
                                    this.endX = x2
                                    this.dataPosStart = shapePosition.leftCornerInfo.dataPos
                                    this.dataPosEnd = shapePosition.rightCornerInfo.dataPos
                                    this.drawAction = { newX1, newX2 ->
                                        drawLineType(canvas, drawCanvas, drawPath, drawPaint, newX1, y1, newX2, y2)
                                    }
                                }
                        )
                    }
                }
                return
            } else if (lineRightRect.top > elementRect.top) {
                // The end is on a lower row, so the span is cut into one piece per text row,
                // stepping down by lineHeight.
                val leftTopXPercent = shapePosition.leftCornerInfo.topOffsetXPercent
                val x1 = maxOf(0f, elementRect.left + leftTopXPercent * elementRect.width())
                val y1 = elementRect.top + shapePosition.leftCornerInfo.topOffsetYPercent * elementRect.height()
                val x2 = lineRightRect.left + shapePosition.rightCornerInfo.topOffsetXPercent * lineRightRect.width()
                // The +1 keeps y2 above y1. That makes lineHeight, which falls back to y2 - y1
                // when the start rect has no height, at least 1, so the row loop always advances.
                val y2 = maxOf(lineRightRect.top + shapePosition.rightCornerInfo.topOffsetYPercent * lineRightRect.height(), y1) + 1
                val lineHeight = if (elementRect.height() > 0) elementRect.height().toFloat() else y2 - y1
                var pageView: PageView? = null
                var fixWidth = 0
                // The page is picked by where the start rect begins. fixWidth shifts the column
                // into the right half of the spread.
                if (leftPageView != null && elementRect.left <= 0 + leftPageView.width) {
                    pageView = leftPageView
                    fixWidth = 0
                } else if (rightPageView != null && elementRect.left >= (leftPageView?.width
                                ?: 0)) {
                    pageView = rightPageView
                    fixWidth = leftPageView?.width ?: 0
                }
                pageView?.let {
                    var newY1 = y1
                    // Rows start at y1 and step by lineHeight while the row top is at most y2. The
                    // first test catches the row whose bottom would pass y2 and runs it from the
                    // column's left edge to x2. Otherwise the first row runs from x1 to the
                    // column's right edge, and middle rows span the full column. Example: y1 100,
                    // end anchor at 150 so y2 is 151, lineHeight 40: row 100 runs from x1 to the
                    // right edge, row 140 from the left edge to x2, and 180 ends the loop.
                    while (newY1 <= y2) {
                        val newY2 = newY1 + lineHeight
                        if (newY2 > y2) {
                            val newX1 = fixWidth + it.mContentLeftMargin.toFloat()
                            val newX2 = x2
                            val newY1Get = newY1
                            // In this let, it is the bottom percent, not the page view, so Rect
                            // rows get a bottom edge below the row's own bottom.
                            val newY2Get = if (isRect) shapePosition.leftCornerInfo.bottomOffsetYPercent?.let { it * lineHeight + newY2 } else null
                            if (isRect) {
                                drawRectType(canvas, drawCanvas, drawPath, drawPaint, newX1, newY1Get, newX2, newY2Get)
                            } else {
                                delayDrawLineList.add(
                                        DelayDrawLineData().apply {
                                            // topY subtracts the start's top offset again, giving
                                            // the row's text top rather than its drawing y.
                                            this.topY = newY1 - shapePosition.leftCornerInfo.topOffsetYPercent * elementRect.height()
                                            this.startX = newX1
                                            this.endX = newX2
                                            this.dataPosStart = shapePosition.leftCornerInfo.dataPos
                                            this.dataPosEnd = shapePosition.rightCornerInfo.dataPos
                                            this.drawAction = { newX1Temp, newX2Temp ->
                                                drawLineType(canvas, drawCanvas, drawPath, drawPaint, newX1Temp, newY1Get, newX2Temp, newY2Get)
                                            }
                                        }
                                )
                            }
                        } else if (newY1 == y1) {
                            val newX1 = x1
                            val newX2 = (fixWidth + it.width - it.mContentRightMargin).toFloat()
                            val newY1Get = newY1
                            val newY2Get = if (isRect) shapePosition.leftCornerInfo.bottomOffsetYPercent?.let { it * lineHeight + newY2 } else null
                            if (isRect) {
                                drawRectType(canvas, drawCanvas, drawPath, drawPaint, newX1, newY1Get, newX2, newY2Get)
                            } else {
                                delayDrawLineList.add(
                                        DelayDrawLineData().apply {
                                            this.topY = newY1 - shapePosition.leftCornerInfo.topOffsetYPercent * elementRect.height()
                                            this.startX = newX1
                                            this.endX = newX2
                                            this.dataPosStart = shapePosition.leftCornerInfo.dataPos
                                            this.dataPosEnd = shapePosition.rightCornerInfo.dataPos
                                            this.drawAction = { newX1Temp, newX2Temp ->
                                                drawLineType(canvas, drawCanvas, drawPath, drawPaint, newX1Temp, newY1Get, newX2Temp, newY2Get)
                                            }
                                        }
                                )
                            }
                        } else {
                            val newX1 = fixWidth + it.mContentLeftMargin.toFloat()
                            val newX2 = (fixWidth + it.width - it.mContentRightMargin).toFloat()
                            val newY1Get = newY1
                            val newY2Get = if (isRect) shapePosition.leftCornerInfo.bottomOffsetYPercent?.let { it * lineHeight + newY2 } else null
                            if (isRect) {
                                drawRectType(canvas, drawCanvas, drawPath, drawPaint, newX1, newY1Get, newX2, newY2Get)
                            } else {
                                delayDrawLineList.add(
                                        DelayDrawLineData().apply {
                                            this.topY = newY1 - shapePosition.leftCornerInfo.topOffsetYPercent * elementRect.height()
                                            this.startX = newX1
                                            this.endX = newX2
                                            this.dataPosStart = shapePosition.leftCornerInfo.dataPos
                                            this.dataPosEnd = shapePosition.rightCornerInfo.dataPos
                                            this.drawAction = { newX1Temp, newX2Temp ->
                                                drawLineType(canvas, drawCanvas, drawPath, drawPaint, newX1Temp, newY1Get, newX2Temp, newY2Get)
                                            }
                                        }
                                )
                            }
                        }
                        newY1 += lineHeight
                    }
                }
                // Logged when neither page view matched the start rect's left edge; no row is
                // drawn then.
                if (pageView == null) {
                    Log.e(TAG, "diff line not find pageView elementRect=$elementRect lineRightRect=$lineRightRect")
                }
                return
            } else {
                // The end is above the start and both pages are shown, so the span is split at the
                // page break and drawn by two recursive calls. curCycle above 5 stops the
                // recursion with an error log. Without both pages nothing is drawn.
                if (leftPageView != null && rightPageView != null) {
                    if (curCycle > 5 ) {
                        WRLog.log(Log.ERROR, TAG, "onDrawLine Stack Over Flow $leftPageView $rightPageView $elementRect $lineRightRect")
                        return
                    }
                    val left = leftPageView.width + 0 - leftPageView.mContentRightMargin
                    // bottom includes the view's y. The synthetic end rect on the left page is as
                    // tall as the page's last element hitHeight, or the start rect's height when
                    // the page has no elements.
                    val bottom = leftPageView.y + leftPageView.height -leftPageView.mContentBottomMargin
                    val lastNode = leftPageView.page.content.lastOrNull()?.getElements()?.lastOrNull()
                    val newLeftRect = Rect(
                            left - elementRect.width(), (bottom - (lastNode?.hitHeight ?: elementRect.height())).toInt(),
                            left, bottom.toInt()
                    )
                    // The first call pairs the real start with the synthetic end at the left
                    // page's content bottom-right. Each call can land in the same-row or multi-row
                    // branch.
                    onDrawLine(canvas, drawCanvas, drawPath, drawPaint, leftPageView, rightPageView, elementRect, newLeftRect, isRect, curCycle + 1, delayDrawLineList)

                    val left2 = leftPageView.width + rightPageView.mContentLeftMargin
                    val top = rightPageView.mContentTopMargin
                    val newRightRect = Rect(left2, top, left2 + lineRightRect.width(), top + lineRightRect.height())
                    // The second call pairs a synthetic start at the right page's content
                    // top-left, sized like the end rect, with the real end.
                    onDrawLine(canvas, drawCanvas, drawPath, drawPaint, leftPageView, rightPageView, newRightRect, lineRightRect, isRect, curCycle + 1, delayDrawLineList)
                }
            }
        } else if (elementRect != null) {
            // Only the start is on screen: one piece from the start to the right edge of the last
            // column shown. For Line shapes, full-width rows are then queued below it down to the
            // page's last node.
            val leftTopXPercent = shapePosition.leftCornerInfo.topOffsetXPercent
            val x1 = maxOf(0f, elementRect.left + leftTopXPercent * elementRect.width())
            val y1 = elementRect.top + shapePosition.leftCornerInfo.topOffsetYPercent * elementRect.height()
            // x2 is the content right edge of the right page when there is one, otherwise of the
            // left page. With no page at all, the piece has zero length.
            val x2 = if (rightPageView != null) {
                (if (leftPageView != null) {
                    leftPageView.width + 0.0f
                } else {
                    0.0f
                }) + rightPageView.width - rightPageView.mContentRightMargin
            } else if (leftPageView != null) {
                leftPageView.width + 0.0f - leftPageView.mContentRightMargin
            } else {
                x1
            }
            val y2 = if (isRect) shapePosition.leftCornerInfo.bottomOffsetYPercent?.let {
                y1 + elementRect.height() + it * elementRect.height()
            } else null
            if (isRect) {
                drawRectType(canvas, drawCanvas, drawPath, drawPaint, x1, y1, x2, y2)
            } else {
                delayDrawLineList.add(
                        DelayDrawLineData().apply {
                            this.topY = elementRect.top.toFloat()
                            this.startX = x1
                            this.endX = x2
                            this.dataPosStart = shapePosition.leftCornerInfo.dataPos
                            this.dataPosEnd = shapePosition.rightCornerInfo.dataPos
                            this.drawAction = { newX1, newX2 ->
                                drawLineType(canvas, drawCanvas, drawPath, drawPaint, newX1, y1, newX2, y2)
                            }
                        }
                )
                // Rows stop at the y from findLastNodePosInPage plus the top margin, or at the
                // content bottom when that gives nothing. With no page, they stop at the start's
                // top.
                val pxBottom = if (rightPageView != null) {
                    rightPageView.page.findLastNodePosInPage()?.second?.let { it.toFloat() + rightPageView.mContentTopMargin }
                            ?: (rightPageView.height.toFloat() - rightPageView.mContentBottomMargin)
                } else if (leftPageView != null) {
                    leftPageView.page.findLastNodePosInPage()?.second?.let { it.toFloat() + leftPageView.mContentTopMargin }
                            ?: (leftPageView.height.toFloat() - leftPageView.mContentBottomMargin)
                } else {
                    elementRect.top.toFloat()
                }
                // Queued rows span the full content column of the right page when it is shown,
                // otherwise of the left page.
                val startXTemp = if (rightPageView != null) (leftPageView?.width?.toFloat() ?: 0f) + rightPageView.mContentLeftMargin
                else leftPageView?.mContentLeftMargin?.toFloat() ?: 0f
                val endXTemp = if (rightPageView != null) (leftPageView?.width?.toFloat() ?: 0f) + rightPageView.width -
                        rightPageView.mContentRightMargin else (leftPageView?.width?.toFloat() ?: 0f) - (leftPageView?.mContentRightMargin?.toFloat() ?: 0f)
                // Rows start one start-rect height below the start's top and step by that height.
                // Each row's drawing y adds the end corner's top percent.
                var yTemp = elementRect.top + elementRect.height().toFloat()
                while (yTemp <= pxBottom) {
                    val yTemp2 = yTemp
                    delayDrawLineList.add(
                            DelayDrawLineData().apply {
                                this.topY = yTemp
                                this.startX = startXTemp
                                this.endX = endXTemp
                                this.dataPosStart = shapePosition.leftCornerInfo.dataPos
                                this.dataPosEnd = shapePosition.rightCornerInfo.dataPos
                                val yTemp3 = yTemp2 + shapePosition.rightCornerInfo.topOffsetYPercent * elementRect.height()
                                val y2Temp = if (isRect) shapePosition.leftCornerInfo.bottomOffsetYPercent?.let {
                                    yTemp3 + elementRect.height() + it * elementRect.height()
                                } else null
                                this.drawAction = { newX1Temp, newX2Temp ->
                                    drawLineType(canvas, drawCanvas, drawPath, drawPaint, newX1Temp, yTemp3, newX2Temp, y2Temp)
                                }

                            }
                    )
                    yTemp += elementRect.height()
                }
            }
        } else if (lineRightRect != null && leftPageView != null) {
            // Only the end is on screen: one piece from the left page's content left edge to the
            // end anchor. For Line shapes, full rows are then queued upward one end-rect height at
            // a time, while the row top is not above the content top.
            val tempLeft = leftPageView.mContentLeftMargin.toFloat()
            val tempRight = (leftPageView.width - leftPageView.mContentLeftMargin).toFloat()
            // The end x never goes left of the content edge, so an end anchor inside the margin
            // still gives a non-negative length.
            val x1 = maxOf(tempLeft, lineRightRect.left + shapePosition.rightCornerInfo.topOffsetXPercent * lineRightRect.width())
            val y1 = lineRightRect.top + shapePosition.rightCornerInfo.topOffsetYPercent * lineRightRect.height()
            val y2 = if (isRect) shapePosition.leftCornerInfo.bottomOffsetYPercent?.let { y1 + lineRightRect.height() + it * lineRightRect.height() }
            else null
            if (isRect) {
                drawRectType(canvas, drawCanvas, drawPath, drawPaint, tempLeft, y1, x1, y2)
            } else {
                delayDrawLineList.add(
                        DelayDrawLineData().apply {
                            this.topY = lineRightRect.top.toFloat()
                            this.startX = tempLeft
                            this.endX = x1
                            this.dataPosStart = shapePosition.leftCornerInfo.dataPos
                            this.dataPosEnd = shapePosition.rightCornerInfo.dataPos
                            this.drawAction = { newX1Temp, newX2Temp ->
                                drawLineType(canvas, drawCanvas, drawPath, drawPaint, newX1Temp, y1, newX2Temp, y2)
                            }
                        }
                )
                val pxTop = leftPageView.mContentTopMargin.toFloat()

                // The first queued row sits one end-rect height above the end's top.
                var yTemp = lineRightRect.top.toFloat() - lineRightRect.height()
                while (yTemp >= pxTop) {
                    val finalYTemp = yTemp
                    delayDrawLineList.add(
                            DelayDrawLineData().apply {
                                this.topY = yTemp
                                this.startX = tempLeft
                                this.endX = tempRight
                                this.dataPosStart = shapePosition.leftCornerInfo.dataPos
                                this.dataPosEnd = shapePosition.rightCornerInfo.dataPos
                                val y1Temp = finalYTemp + shapePosition.rightCornerInfo.topOffsetYPercent * lineRightRect.height()
                                val y2Temp = if (isRect) shapePosition.leftCornerInfo.bottomOffsetYPercent?.let { y1Temp + lineRightRect.height() + it * lineRightRect.height() }
                                else null
                                this.drawAction = { newX1Temp, newX2Temp ->
                                    drawLineType(canvas, drawCanvas, drawPath, drawPaint, newX1Temp, y1Temp, newX2Temp, y2Temp)
                                }
                            }
                    )
                    yTemp -= lineRightRect.height()
                }
            }
        }
    }

    /**
     * Draws the raw px strokes, unscaled and shifted so pxRect's top-left sits at the canvas
     * origin, in 4 px black round-capped strokes. checkType uses it to fill a bitmap of pxRect's
     * size before the hollow-rect test. It builds its own Path and Paint, so the caller's drawing
     * objects are left alone.
     */
    fun drawFakeShape(canvas: Canvas) {
        val tempPath = Path()
        val drawPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            isAntiAlias = true
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 4f
        }
        val elementRect = pxRect
        drawLineList.forEach { line ->
            val pointList = line.pointList
            val elementOffsetX = elementRect.left
            val elementOffsetY = elementRect.top
            var xPre = pointList.getOrNull(0)?.first ?: 0f
            var yPre = pointList.getOrNull(0)?.second ?: 0f
            pointList.forEachIndexed { pointIndex, point ->
                val xOffsetPointTemp = xPre
                val yOffsetPointTemp = yPre
                if (pointIndex == 0) {
                    tempPath.moveTo(xOffsetPointTemp - elementOffsetX, yOffsetPointTemp - elementOffsetY)
                }
                val xOffsetPre = xOffsetPointTemp
                val yOffsetPre = yOffsetPointTemp
                tempPath.quadTo(xOffsetPre - elementOffsetX, yOffsetPre - elementOffsetY, (xOffsetPre + point.first) / 2 - elementOffsetX, (yOffsetPre + point.second) / 2 - elementOffsetY)
                xPre = point.first
                yPre = point.second
            }
            canvas.drawPath(tempPath, drawPaint)
            tempPath.reset()
        }
    }

    /**
     * Shape kinds for mType, with None equal to the unclassified value 0. DRAW_RECT_COUNT sets how
     * many points go into each hit rect chunk.
     */
    companion object {

        const val None = 0
        const val Line = 1
        const val Rect = 2
        const val Shape = 3
        const val BreakLineRect = 4
        const val ERASE_COUNT = 5
        const val DRAW_RECT_COUNT = 10
        const val PLATFORM_ANDROID = 1
        const val PLATFORM_IOS = 2
        const val PLATFORM_EINK = 3
        const val TAG = "HandWriteShape"

        fun handleShapeList(shapeList: List<HandWriteShape>) {
            val shapeListNotLine = mutableListOf<HandWriteShape>()
            val lineStartMap = mutableMapOf<Int, HandWriteShape>()
            val lineEndMap = mutableMapOf<Int, HandWriteShape>()
            shapeList.forEach { shape ->
                if (shape.mType == Line) {
                    val start = shape.shapePosition.leftCornerInfo.dataPos
                    val end = shape.shapePosition.rightCornerInfo.dataPos
                    return@forEach
                }
                shapeListNotLine.add(shape)
            }
        }

    }


    /**
     * Rebuilds the px drawing data from the stored strokes, clearing drawLineListMap first. With
     * platform set, each point is multiplied by screen density into a new line, recorded as px
     * line to stored line: at density 3, a stored point (10, 20) becomes (30, 60), and pxRect is
     * rect scaled the same way. With platform null, drawLineList is a new list holding the very
     * same line objects, pxRect copies rect, and the map stays empty.
     */
    fun generatePxData(context: Context) {
        drawLineListMap.clear()
        if (platform != null) {
            this.drawLineList = lineList.map { line ->
                HandWriteLine().apply {
                    val pointList = line.pointList.map { point ->
                        Point(context.dipToFloat(point.first), context.dipToFloat(point.second))
                    }.toMutableList()
                    this.pointList = pointList
                    drawLineListMap[this] = line
                }
            }.toMutableList()
            pxRect = ShapeRectF().apply {
                left = context.dipToFloat(this@HandWriteShape.rect.left)
                right = context.dipToFloat(this@HandWriteShape.rect.right)
                top = context.dipToFloat(this@HandWriteShape.rect.top)
                bottom = context.dipToFloat(this@HandWriteShape.rect.bottom)
            }
        } else {
            this.drawLineList = lineList.toMutableList()
            pxRect = ShapeRectF().apply {
                left = this@HandWriteShape.rect.left
                right = this@HandWriteShape.rect.right
                top = this@HandWriteShape.rect.top
                bottom = this@HandWriteShape.rect.bottom
            }
        }
    }

    /**
     * Rebuilds lineList from drawLineList by dividing by density, the reverse of generatePxData.
     * Each px line maps to its new stored line, and each new line gets a rect converted from the
     * px line's rect. Point and line-rect values are truncated to Int before QMUI's px2dp, while
     * the shape rect goes through px2dpFloat without truncation. For example, 31.9 px becomes
     * px2dp(31) for a point but 10.63 for the shape rect at density 3. platform is left unchanged.
     */
    fun generateDpData(context: Context) {
        drawLineListMap.clear()
        this.lineList = drawLineList.map { line ->
            HandWriteLine().apply {
                val pointList = line.pointList.map { point ->
                    Point(context.px2dp(point.first.toInt()).toFloat(), context.px2dp(point.second.toInt()).toFloat())
                }.toMutableList()
                this.pointList = pointList
                drawLineListMap[line] = this
                // Inside this apply, rect resolves to the new line's rect, the closest receiver,
                // not to the shape's rect.
                rect = ShapeRectF().apply {
                    left = context.px2dp(line.rect.left.toInt()).toFloat()
                    right = context.px2dp(line.rect.right.toInt()).toFloat()
                    top = context.px2dp(line.rect.top.toInt()).toFloat()
                    bottom = context.px2dp(line.rect.bottom.toInt()).toFloat()
                }
            }
        }.toMutableList()
        this.rect = ShapeRectF().apply {
            left = context.px2dpFloat(pxRect.left)
            right = context.px2dpFloat(pxRect.right)
            top = context.px2dpFloat(pxRect.top)
            bottom = context.px2dpFloat(pxRect.bottom)
        }
    }


    /**
     * Draws the shape for the current spread. It clears the hit rects, optionally outlines pxRect,
     * finds the start and end character rects with toRect, then picks a renderer. When the layout
     * has moved, Line and Rect go to onDrawLine and BreakLineRect to drawBreakLineRectType; other
     * shapes, and shapes whose layout has not moved, are drawn freely at the start anchor. mType
     * is read directly, so a shape whose type was never read is still 0 and takes the free path.
     * Line pieces can be queued in delayDrawLineList.
     */
    fun onDraw(canvas: Canvas, drawCanvasForBitmap: Canvas, drawPath: Path, drawPaintForBitmap: Paint,
               leftPageView: PageView?, rightPageView: PageView?,
               needBorder: Boolean, hasRight: Boolean,
               delayDrawLineList: MutableList<DelayDrawLineData>) {
        val elementRect = pxRect
        drawLineRect.clear()
        drawRect.clear()
        if (needBorder) {
            canvas.drawRect(elementRect, drawPaintForBitmap)
        }
        val pos = shapePosition
        val left = toRect(pos.leftCornerInfo.chapterUid, pos.leftCornerInfo.dataPos, leftPageView, rightPageView)
        // An empty end corner skips the lookup and leaves right null.
        val right = if (pos.rightCornerInfo.isEmpty()) {
            null
        } else {
            toRect(pos.rightCornerInfo.chapterUid, pos.rightCornerInfo.dataPos,
                    leftPageView, rightPageView)
        }

        var fixLeft: Int? = null
        var fixTop: Int? = null
        val shapePxRect = elementRect

        // With only the left page shown, a stored x past that page's width is pulled back by that
        // width, so a shape recorded in the right half is compared against a single-page position.
        val x1 = if (leftPageView != null && rightPageView == null && shapePxRect.left > leftPageView.width) {
            shapePxRect.left - leftPageView.width
        } else {
            shapePxRect.left
        }
        // True when the start anchor lands within 2 px of the stored pxRect top-left, meaning the
        // text has not moved. Even Line, Rect and BreakLineRect shapes are then drawn as recorded
        // through drawShapeType instead of being re-fitted.
        val copyStoredShapeRect = (left != null
                && (abs((left.top + pos.leftCornerInfo.topOffsetYPercent * left.height()) - shapePxRect.top) < 2)
                && (abs((left.left + pos.leftCornerInfo.topOffsetXPercent * left.width()) - x1) < 2)
                )
        if (!copyStoredShapeRect && (mType == Line || mType == Rect)) {
            onDrawLine(canvas, drawCanvasForBitmap, drawPath, drawPaintForBitmap, leftPageView, rightPageView,
                    left, right, mType == Rect,
                    0, delayDrawLineList)
        } else if (!copyStoredShapeRect && (mType == BreakLineRect)) {
            drawBreakLineRectType(canvas, drawCanvasForBitmap, drawPath, drawPaintForBitmap, leftPageView, rightPageView,
                    left, right)
        } else if (left != null) {
            // Free drawing needs a start rect. With left null and no re-fit branch taken, only the
            // optional border is drawn.
            val temp = left.left + pos.leftCornerInfo.topOffsetXPercent * left.width()
            val pageOwnWidth = (leftPageView?.width ?: 0) + (rightPageView?.width ?: 0)
            // If the shape would run past the combined page width from its anchor, it starts at
            // the anchor character's left edge instead. This is skipped when hasRight is set and
            // no right page is shown. Example: pages 540 + 540, anchor x 900, width 300: 1200 >
            // 1080, so drawing starts at left.left.
            if (shapePxRect.width() + temp > pageOwnWidth && (!hasRight || rightPageView != null)) {
                fixLeft = left.left
            }
            val pageBottom = (if (leftPageView != null) {
                leftPageView.height
            } else if (rightPageView != null) {
                rightPageView.height
            } else {
                0
            })
            // A shape that would run past the page height from its anchor starts at the anchor
            // rect's bottom edge instead.
            if (shapePxRect.height() + (left.top + pos.leftCornerInfo.topOffsetYPercent * left.height()) > pageBottom) {
                fixTop = left.top + left.height()
            }

            drawShapeType(canvas, drawCanvasForBitmap, drawPath, drawPaintForBitmap, fixLeft?.toFloat()
                    ?: (left.left + pos.leftCornerInfo.topOffsetXPercent * left.width()), fixTop?.toFloat()
                    ?: (left.top + pos.leftCornerInfo.topOffsetYPercent * left.height()), leftPageView, rightPageView, hasRight)
        }
        // When FullScreenHandWritingView.DEBUG is set, each chunk hit rect is outlined with the
        // bitmap paint.
        if (FullScreenHandWritingView.DEBUG) {
            drawLineRect.forEach { (rect, _) ->
                canvas.drawRect(rect, drawPaintForBitmap)
            }
        }
    }

    /**
     * Draws the strokes freely with their top-left at (pxLeft, pxTop), shrinking them uniformly
     * when they would pass the right limit, which is the spread's width minus 10 dp. scaleXTemp
     * holds a right edge, not a scale: the shape's right end, clamped between pxLeft and the
     * limit. It is null, meaning no scaling, when rightHandWriteEnd is set and no right page is
     * shown. The scale is that edge minus the left x, divided by the shape width, and both axes
     * use it.
     */
    private fun drawShapeType(canvas: Canvas, drawCanvas: Canvas, drawPath: Path, drawPaint: Paint, pxLeft: Float, pxTop: Float, leftPageView: PageView?, rightPageView: PageView?, rightHandWriteEnd: Boolean) {
        val elementRect = pxRect
        val spaceWriteMaxRight = QMUIDisplayHelper.dpToPx(10)
        var fixX = pxLeft
        val scaleXTemp = if (rightHandWriteEnd && rightPageView == null) {
            null
        } else {
            val limitRight = if (rightPageView != null) {
                (leftPageView?.width
                        ?: 0) + rightPageView.width - spaceWriteMaxRight.toFloat()
            } else if (leftPageView != null) {
                leftPageView.width
                        .toFloat() - spaceWriteMaxRight
            } else {
                0.0f
            }
            maxOf(minOf(limitRight, fixX + elementRect.width()), fixX)
        }
        var scaleYTemp: Float? = null
        // A zero-width shape gets no scale, so the division never sees a zero width.
        if (scaleXTemp != null && elementRect.width() > 0) {
            val scaleTemp = (scaleXTemp - fixX) / elementRect.width()
            scaleYTemp = scaleTemp
            // Below half size, the shape is moved left to sit half its width before the limit, but
            // not left of 10 dp, which brings the scale to 0.5 when that fits. Example: width 400,
            // limit 1000: at x 700 the scale is 0.75; at x 900 it would be 0.25, so x moves to 800
            // and the scale becomes 0.5.
            if (scaleTemp < 0.5f) {
                fixX = maxOf(scaleXTemp - elementRect.width() / 2, spaceWriteMaxRight.toFloat())
                scaleYTemp = (scaleXTemp - fixX) / elementRect.width()
            }
        }
        val drawRect = ShapeRectF()
        drawLineList.forEach { line ->
            val drawRectList = mutableMapOf<ShapeRectF, HandWriteLine>()
            val drawLineRectTemp = ShapeRectF()
            var rect = ShapeRectF()
            val pointList = line.pointList
            val elementOffsetX = (elementRect.left - fixX)
            val elementOffsetY = (elementRect.top - pxTop)
            var xPre = pointList.getOrNull(0)?.first ?: 0f
            var yPre = pointList.getOrNull(0)?.second ?: 0f
            var rectCount = 0
            pointList.forEachIndexed { pointIndex, point ->
                val xOffsetPointTemp = point.first - elementOffsetX
                val yOffsetPointTemp = point.second - elementOffsetY
                val xOffsetPre = xPre - elementOffsetX
                val yOffsetPre = yPre - elementOffsetY
                if (pointIndex == 0) {
                    drawPath.moveTo(xOffsetPre, yOffsetPre)
                }
                if (rectCount == DRAW_RECT_COUNT) {
                    rectCount = 0
                    drawRectList[rect] = line
                    rect = ShapeRectF()
                } else {
                    rectCount++
                }
                if (rect.realEmpty()) {
                    rect.set(xOffsetPre, yOffsetPre, xOffsetPre, yOffsetPre)
                } else {
                    rect.append(xOffsetPointTemp, yOffsetPointTemp)
                }
                if (drawLineRectTemp.realEmpty()) {
                    drawLineRectTemp.set(xOffsetPre, yOffsetPre, xOffsetPre, yOffsetPre)
                } else {
                    drawLineRectTemp.append(xOffsetPointTemp, yOffsetPointTemp)
                }
                drawPath.quadTo(xOffsetPre, yOffsetPre, (xPre + point.first) / 2 - elementOffsetX, (yPre + point.second) / 2 - elementOffsetY)
                xPre = point.first
                yPre = point.second
            }
            //item补上最后一个
            if (rect.realEmpty().not()) {
                drawRectList[rect] = line
            }

            if (scaleYTemp != null) {
                val drawPathMatrix = Matrix()
                // Scaling pivots on (fixX, pxTop), the corner the points were moved to, and one
                // factor serves both axes, so the writing keeps its proportions.
                drawPathMatrix.setScale(scaleYTemp, scaleYTemp, fixX, pxTop)
                drawPath.transform(drawPathMatrix)

                drawRectList.forEach { (rect, _) ->
                    rect.scaleByParent(scaleYTemp, scaleYTemp, fixX, pxTop)
                }
                drawLineRectTemp.scaleByParent(scaleYTemp, scaleYTemp, fixX, pxTop)
            }
            //宽高都没有，视为点 增加长度
            if (drawLineRectTemp.isPoint()) {
                // A 20 px margin on every side makes the line's bounds and each of its chunks 40
                // px wider and taller for hit testing.
                val pointArea = 20f
                drawLineRectTemp.set(drawLineRectTemp.left - pointArea, drawLineRectTemp.top - pointArea,
                        drawLineRectTemp.right + pointArea, drawLineRectTemp.bottom + pointArea)
                drawRectList.forEach { (rectTemp, _) ->
                    rectTemp.set(rectTemp.left - pointArea, rectTemp.top - pointArea,
                            rectTemp.right + pointArea, rectTemp.bottom + pointArea)
                }
            }
            drawLineRect.putAll(drawRectList)
            drawCanvas.drawPath(drawPath, drawPaint)
            canvas.drawPath(drawPath, drawPaint)
            drawPath.reset()
            if (drawRect.realEmpty()) {
                drawRect.set(drawLineRectTemp)
            } else {
                drawRect.append(drawLineRectTemp)
            }
        }
        if (drawRect.realEmpty().not()) {
            this.drawRect.add(drawRect)
        }
    }

}

/**
 * Multiplies by display density: at 2.75, 10 dp gives 27.5 px.
 */
internal fun Context.dipToFloat(dip: Float): Float {
    val scale = this.resources.displayMetrics.density
    return (dip * scale)

}

/**
 * Divides by display density with no rounding, the inverse of dipToFloat: at 2.75, 27.5 px gives
 * 10.
 */
internal fun Context.px2dpFloat(px: Float): Float {
    val scale = this.resources.displayMetrics.density
    return (px / scale)
}

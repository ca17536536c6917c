/*
 * Builds a dialog that lists membership coupons and reports the user's choice back as an
 * Operation. In Readonly mode the dialog shows a count header above the list, and tapping a row
 * dismisses the dialog and emits Op_ClickCoupon with that coupon. In Selectable mode the rows show
 * check boxes, and CouponListAdapter.selectedData holds at most one selection. The confirm button
 * dismisses the dialog and emits Op_Confirm with that selection, which may be null. The adapter
 * binds each CouponItem into a CouponListItemView, whose selected state recolours its text and is
 * forwarded to its CouponListBg drawable, which paints the ticket-shaped background. Results leave
 * the dialog only through mOperationSubject.onNext, always right after dismiss().
 */
package com.tencent.calvaza.membership.fragment

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.membership.domain.CouponItem
import com.tencent.calvaza.pay.view.PayDialogActionContainer
import com.tencent.calvaza.pay.view.PayDialogPriceItemView
import com.tencent.calvaza.ui.WRTypeFaceDinMediumTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRUIUtil

import d.c.b.a.m

import java.util.Date

import kotlin.jvm.JvmField

import org.jetbrains.anko.b_2
import org.jetbrains.anko.j.a

/**
 * The constructor list is shown in its given order. selectedCoupon is read only by the Selectable
 * branch, as the starting selection.
 */
class MemberShipCouponListDialogFragment(private val dialogMode: DialogMode, private val coupons: List<CouponItem>, private val selectedCoupon: CouponItem?) : WRCloseDialogFragment<MemberShipCouponListDialogFragment.Operation>() {

    /**
     * Decides which content onCreateContentView builds: Readonly emits a result on each row tap,
     * while Selectable emits only when confirm is pressed.
     */
    enum class DialogMode {
        Readonly,
        Selectable
    }

    /**
     * Both branches build the same capped-height RecyclerView with the same row size and item
     * offsets. They differ in the header, in whether the adapter is selectable, and in the
     * trailing confirm button.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        return object : _WRLinearLayout(container.context) {
            init {
                orientation = LinearLayout.VERTICAL
                when (dialogMode) {
                    DialogMode.Readonly -> {
                        // Top padding is used only here, where the header view sits at the top;
                        // the Selectable branch sets zero padding because its list comes first.
                        setPadding(0, h.b(context, 20), 0, 0)
                        val priceItemView = PayDialogPriceItemView(a.a(a.a(this), 0))
                        priceItemView.setPriceTextSize(false)
                        priceItemView.setTitle("优惠券")
                        // The subtitle embeds coupons.size, so a list of 3 coupons shows 3 as the
                        // count.
                        priceItemView.setSubTitle("共${coupons.size}张 · 不可叠加使用")
                        a.a(this, priceItemView)
                        priceItemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            bottomMargin = h.b(context, 4)
                        }

                        val recyclerViewMaxHeight = h.b(context, 352)
                        val recyclerView = object : RecyclerView(context) {
                            override fun onMeasure(widthSpec: Int, heightSpec: Int) {
                                // The parent's heightSpec is discarded and replaced by an AT_MOST
                                // spec with the cap. A short list therefore wraps its rows, while
                                // a longer one stops at recyclerViewMaxHeight and scrolls instead
                                // of stretching the dialog.
                                super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(recyclerViewMaxHeight, View.MeasureSpec.AT_MOST))
                            }
                        }.apply {
                            layoutManager = object : MatchParentLinearLayoutManager(context) {
                                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                                    // The layout manager uses these params for child views that
                                    // arrive without their own. CouponListItemView is created
                                    // without params, so every row gets full width and the fixed
                                    // height from h.b(context, 64).
                                    return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h.b(this@apply.context, 64))
                                }
                            }
                            addItemDecoration(object : RecyclerView.ItemDecoration() {
                                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                    // Each row gets equal left and right insets and a bottom gap
                                    // but no top gap. The spacing therefore appears between rows
                                    // and after the last one.
                                    outRect.set(h.b(this@apply.context, 16), 0, h.b(this@apply.context, 16), h.b(this@apply.context, 16))
                                }
                            })
                            // With selectable = false, the check boxes stay GONE and isSelected is
                            // never touched, so every row keeps its normal colours.
                            adapter = CouponListAdapter(false).apply {
                                // The dialog is dismissed before the operation is emitted, and the
                                // emitted data is the coupon bound to the tapped row.
                                onItemClick = {
                                    dismiss()
                                    mOperationSubject.onNext(Operation().also { operation ->
                                        operation.op = Operation.Op_ClickCoupon
                                        operation.data = it
                                    })
                                }
                                // setData copies the fragment's list into the adapter's own list,
                                // so the adapter does not keep a reference to the caller's list.
                                setData(this@MemberShipCouponListDialogFragment.coupons)
                            }
                        }
                        addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = h.b(context, 16)
                        })
                    }
                    DialogMode.Selectable -> {
                        setPadding(0, 0, 0, 0)

                        val recyclerViewMaxHeight = h.b(context, 352)
                        // This is declared outside apply so that the confirm button's listener,
                        // built further down, can read the adapter's selection when it is clicked.
                        val couponListAdapter: CouponListAdapter
                        val recyclerView = object : RecyclerView(context) {
                            override fun onMeasure(widthSpec: Int, heightSpec: Int) {
                                super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(recyclerViewMaxHeight, View.MeasureSpec.AT_MOST))
                            }
                        }.apply {
                            layoutManager = object : MatchParentLinearLayoutManager(context) {
                                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                                    return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h.b(this@apply.context, 64))
                                }
                            }
                            addItemDecoration(object : RecyclerView.ItemDecoration() {
                                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                    outRect.set(h.b(this@apply.context, 16), 0, h.b(this@apply.context, 16), h.b(this@apply.context, 16))
                                }
                            })
                            couponListAdapter = CouponListAdapter(true).apply {
                                // tapping the selected coupon again clears the selection
                                onItemClick = {
                                    if (selectedData == it) {
                                        selectedData = null
                                    } else {
                                        selectedData = it
                                    }
                                    notifyDataSetChanged()
                                }
                                // without a preselected coupon, the one with the highest value is picked
                                selectedData = selectedCoupon ?: this@MemberShipCouponListDialogFragment.coupons.maxBy { it.money }
                                // selectedData is assigned before setData triggers the first bind,
                                // so the initial selection is already shown on the first layout.
                                setData(this@MemberShipCouponListDialogFragment.coupons)
                            }
                            adapter = couponListAdapter
                        }
                        addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = h.b(context, 16)
                        })

                        // The button bar goes below the list; it holds a single confirm button in
                        // the yellow style.
                        val actionContainer = PayDialogActionContainer(a.a(a.a(this), 0))
                        actionContainer.style = PayDialogActionContainer.Style.Yellow
                        val confirmButton = PayDialogActionContainer.createSingleLineButton(actionContainer.context, actionContainer.style)
                        confirmButton.text = actionContainer.resources.getString(com.tencent.calvaza.eink.R.string.confirm)
                        confirmButton.setOnClickListener {
                            dismiss()
                            mOperationSubject.onNext(Operation().also { operation ->
                                operation.op = Operation.Op_Confirm
                                // The selection is read at click time, not when the dialog is
                                // built. If the user tapped the selected row again, or the list
                                // was empty, Op_Confirm carries null data, so receivers must
                                // handle a null coupon.
                                operation.data = couponListAdapter.selectedData
                            })
                        }
                        actionContainer.addButton(confirmButton)
                        a.a(this, actionContainer)
                        actionContainer.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
            }
        }
    }

    /**
     * Each row is a ticket: the price and its unit sit left of a dashed separator, the name and
     * expiry date sit right of it, and an optional check box is pinned to the far right edge.
     */
    private class CouponListItemView(context: Context) : _WRConstraintLayout(context) {
        private val priceTextView: WRTypeFaceDinMediumTextView
        private val descView: WRTextView
        private val nameTextView: WRTextView
        private val dateTextView: WRTextView
        private val checkBox: AppCompatImageView
        /**
         * In the selected state all four texts use this single colour; unselected rows use
         * normalTextColorRes, except the date, which uses normalTextColor2Res.
         */
        private val selectedTextColorRes = R.color.white
        private val normalTextColorRes = com.tencent.calvaza.eink.R.color.memberCard_coupon_selected
        private val normalTextColor2Res = com.tencent.calvaza.eink.R.color.memberCard_coupon_selected_2

        init {
            setChangeAlphaWhenPress(true)
            // The background must remain a CouponListBg, because setSelected casts it to that type
            // to forward the selected flag.
            background = CouponListBg()

            checkBox = AppCompatImageView(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
            checkBox.id = p.a()
            // StateListDrawable uses the first state set that matches, so the selected entry must
            // be added before the empty catch-all entry, or the checked image would never appear.
            val checkBoxDrawable = StateListDrawable()
            checkBoxDrawable.addState(intArrayOf(android.R.attr.state_selected), f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_checkbox_yellow_checked))
            checkBoxDrawable.addState(intArrayOf(), f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_checkbox_yellow_normal))
            checkBox.setImageDrawable(checkBoxDrawable)
            // The check box copies the row's drawable state, so setting the row selected switches
            // it to the checked image without touching the check box directly.
            checkBox.isDuplicateParentStateEnabled = true
            // The check box starts hidden; only setSelectable, which the adapter calls for
            // selectable lists, shows it.
            checkBox.visibility = View.GONE
            org.jetbrains.anko.j.a.a(this, checkBox)
            val checkBoxLayoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            checkBoxLayoutParams.rightToRight = 0
            checkBoxLayoutParams.topToTop = 0
            checkBoxLayoutParams.bottomToBottom = 0
            // Constrained to the parent's right, top and bottom, the check box is centred
            // vertically at the right edge.
            checkBoxLayoutParams.rightMargin = h.b(context, 16)
            checkBox.layoutParams = checkBoxLayoutParams

            // invisible anchor marking where the dashed separator line sits
            val dividerView = b_2.h_3.g().invoke(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
            dividerView.id = View.generateViewId()
            org.jetbrains.anko.j.a.a(this, dividerView)
            // This zero-size view is positioned only by its leftMargin. CouponListBg draws its
            // dashed line at lineMarginLeft = e_2.a(64), so change both values together or the
            // text columns drift off the line.
            val dividerLayoutParams = ConstraintLayout.LayoutParams(0, 0)
            dividerLayoutParams.topToTop = 0
            dividerLayoutParams.bottomToBottom = 0
            dividerLayoutParams.leftToLeft = 0
            dividerLayoutParams.leftMargin = h.b(context, 64)
            dividerView.layoutParams = dividerLayoutParams

            val priceId = View.generateViewId()
            val unitId = View.generateViewId()
            priceTextView = WRTypeFaceDinMediumTextView(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
            priceTextView.id = priceId
            priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
            priceTextView.setTextColor(androidx.core.content.a.a(context, normalTextColorRes))
            org.jetbrains.anko.j.a.a(this, priceTextView)
            val priceLayoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            priceLayoutParams.topToTop = 0
            priceLayoutParams.bottomToBottom = 0
            priceLayoutParams.leftToLeft = 0
            priceLayoutParams.rightToLeft = unitId
            // Style 2 is ConstraintLayout's packed chain: price and unit stay side by side and are
            // centred together between the parent's left edge and the divider.
            priceLayoutParams.horizontalChainStyle = 2
            priceTextView.layoutParams = priceLayoutParams

            descView = WRTextView(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
            descView.id = unitId
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            descView.setTextColor(androidx.core.content.a.a(context, normalTextColorRes))
            descView.text = "元"
            org.jetbrains.anko.j.a.a(this, descView)
            val descLayoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            descLayoutParams.leftToRight = priceId
            descLayoutParams.rightToLeft = dividerView.id
            // The unit is bottom-aligned to the price plus a small margin, so the small text sits
            // low beside the large digits instead of centred on them.
            descLayoutParams.bottomToBottom = priceId
            descLayoutParams.bottomMargin = h.b(context, 4)
            descView.layoutParams = descLayoutParams

            val topId = View.generateViewId()
            val bottomId = View.generateViewId()
            nameTextView = WRTextView(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
            nameTextView.id = topId
            nameTextView.gravity = Gravity.LEFT
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            nameTextView.setTextColor(androidx.core.content.a.a(context, normalTextColorRes))
            org.jetbrains.anko.j.a.a(this, nameTextView)
            // A width of 0 means match-constraints: the name fills the space from the divider to
            // the check box and wraps within it. When the check box is GONE it collapses to a
            // point at the right edge.
            val nameLayoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            nameLayoutParams.leftToRight = dividerView.id
            nameLayoutParams.rightToLeft = checkBox.id
            nameLayoutParams.topToTop = 0
            nameLayoutParams.bottomToTop = bottomId
            nameLayoutParams.leftMargin = h.b(context, 13)
            // A packed vertical chain with the date keeps name and date centred as one block; with
            // an empty name, the date alone is centred.
            nameLayoutParams.verticalChainStyle = 2
            nameTextView.layoutParams = nameLayoutParams

            dateTextView = WRTextView(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
            dateTextView.id = bottomId
            dateTextView.gravity = Gravity.LEFT
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            dateTextView.setTextColor(androidx.core.content.a.a(context, normalTextColor2Res))
            org.jetbrains.anko.j.a.a(this, dateTextView)
            val dateLayoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The divider is zero width, so this leftToLeft puts the date at the same x as the
            // name's leftToRight, and both get the same 13 margin.
            dateLayoutParams.leftToLeft = dividerView.id
            dateLayoutParams.rightToLeft = checkBox.id
            dateLayoutParams.topToBottom = topId
            dateLayoutParams.bottomToBottom = 0
            dateLayoutParams.leftMargin = h.b(context, 13)
            dateLayoutParams.topMargin = h.b(context, 3)
            dateTextView.layoutParams = dateLayoutParams
        }

        fun render(data: CouponItem) {
            val price = WRUIUtil.regularizePriceShort(data.money)
            // The font shrinks as the formatted price gets longer: more than 4 characters uses 18,
            // exactly 4 uses 24, and 3 or fewer uses 28. A four-character string such as 12.5
            // therefore renders at 24.
            priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (price.length > 4) {
                18f
            } else if (price.length == 4) {
                24f
            } else {
                28f
            })
            priceTextView.text = price
            // expiredTime is treated as seconds and multiplied by 1000, because java.util.Date
            // takes milliseconds.
            dateTextView.text = "有效期至：".plus(DateUtil.getFormat_yyyymmdd_s(Date(data.expiredTime.times(1000))))
            if (!m.a(data.name)) {
                nameTextView.text = data.name
            } else {
                // The name is cleared explicitly because rows are recycled, and a row would
                // otherwise keep the previous coupon's name.
                nameTextView.text = null
            }
        }

        /**
         * This is called once, when the view holder is created, so a row's check-box visibility is
         * fixed for its lifetime.
         */
        fun setSelectable() {
            checkBox.visibility = View.VISIBLE
        }

        /**
         * Called through isSelected from onBindViewHolder, this swaps all four text colours and
         * the background colours together. super.setSelected also propagates state to the
         * duplicate-state check box.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            (background as CouponListBg).isSelected = selected
            priceTextView.setTextColor(androidx.core.content.a.a(context, if (selected) selectedTextColorRes else normalTextColorRes))
            descView.setTextColor(androidx.core.content.a.a(context, if (selected) selectedTextColorRes else normalTextColorRes))
            nameTextView.setTextColor(androidx.core.content.a.a(context, if (selected) selectedTextColorRes else normalTextColorRes))
            dateTextView.setTextColor(androidx.core.content.a.a(context, if (selected) selectedTextColorRes else normalTextColor2Res))
        }

        /**
         * The background is drawn in three passes on one offscreen layer: a rounded filled
         * rectangle, a vertical dashed line at lineMarginLeft, then two circles that erase notches
         * where the line meets the top and bottom edges. Alpha and colour filters are ignored.
         */
        class CouponListBg : Drawable() {
            private val selectedBgColor = 0xFFDFCD99.toInt()
            private val normalBgColor = 0xFFF8F5EA.toInt()
            private val selectedDashLineColor = 0xFFBF9C34.toInt()
            private val normalDashLineColor = 0xFFD8CAA4.toInt()

            private var bgColor = normalBgColor
            private var bgRadius = e_2.a(9).toFloat()
            var lineMarginLeft = e_2.a(64).toFloat()
            /**
             * DST_OUT erases existing pixels wherever the source is drawn; this is what turns the
             * two circles into holes.
             */
            private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            private val paint = Paint().apply {
                this.isAntiAlias = true
            }
            private val mBounds = RectF()
            var dashLineColor = normalDashLineColor
            private val dashPath = Path()
            /**
             * The dash pattern is an equal on/off pair, each of length e_2.a(2), starting at phase
             * 0.
             */
            private val dashEffect = DashPathEffect(floatArrayOf(e_2.a(2).toFloat(), e_2.a(2).toFloat()), 0f)

            /**
             * The setter switches both the fill and the dash colour; nothing is redrawn here, so
             * the new colours appear on the next draw pass.
             */
            var isSelected: Boolean = false
                set(value) {
                    field = value
                    bgColor = if (value) selectedBgColor else normalBgColor
                    dashLineColor = if (isSelected) selectedDashLineColor else normalDashLineColor
                }

            val circleRadius = e_2.a(6).toFloat()


            override fun draw(canvas: Canvas) {
                // Drawing into a separate layer makes DST_OUT clear only this drawable's own
                // pixels, leaving transparent holes instead of erasing whatever was drawn behind
                // the row.
                val saveId = canvas.saveLayer(0f, 0f, mBounds.width(), mBounds.height(), null, Canvas.ALL_SAVE_FLAG)
                paint.style = Paint.Style.FILL
                paint.color = bgColor
                canvas.drawRoundRect(mBounds, bgRadius, bgRadius, paint)
                paint.style = Paint.Style.STROKE
                paint.xfermode = null
                paint.pathEffect = dashEffect
                paint.color = dashLineColor
                paint.strokeWidth = 1f
                canvas.drawPath(dashPath, paint)
                paint.pathEffect = null
                // punch half-circle notches at both ends of the dashed line
                paint.style = Paint.Style.FILL
                paint.xfermode = clearXfermode
                // Each circle is centred exactly on an edge, so only half of it overlaps the
                // shape, producing a semicircular notch of radius circleRadius at each end of the
                // line.
                canvas.drawCircle(lineMarginLeft, bounds.top.toFloat(), circleRadius, paint)
                canvas.drawCircle(lineMarginLeft, bounds.bottom.toFloat(), circleRadius, paint)
                paint.xfermode = null
                canvas.restoreToCount(saveId)
            }

            /**
             * The bounds are cached and the dash path rebuilt only here, so a later change to
             * lineMarginLeft moves the notches right away but moves the dashed line only after the
             * next bounds change.
             */
            override fun onBoundsChange(bounds: Rect) {
                super.onBoundsChange(bounds)
                mBounds.set(bounds)
                dashPath.reset()
                dashPath.moveTo(lineMarginLeft, bounds.top.toFloat())
                dashPath.lineTo(lineMarginLeft, bounds.bottom.toFloat())
            }

            override fun setAlpha(alpha: Int) = Unit

            override fun setColorFilter(colorFilter: ColorFilter?) = Unit

            /**
             * UNKNOWN is returned because the notches leave transparent areas even when the fill
             * colour is opaque.
             */
            override fun getOpacity(): Int {
                return PixelFormat.UNKNOWN
            }
        }
    }

    /**
     * The adapter keeps its own copy of the coupons and the single selection. Clicks are passed to
     * onItemClick, which the fragment sets per mode.
     */
    private class CouponListAdapter(private val selectable: Boolean) : RecyclerView.Adapter<VH>() {
        private val coupons = ArrayList<CouponItem>()
        var onItemClick: ((CouponItem) -> Unit)? = null
        /**
         * Rows compare this against each coupon with ==, so the highlight depends on CouponItem
         * equality, not on list position.
         */
        var selectedData: CouponItem? = null


        override fun getItemCount() = coupons.size

        /**
         * The list is replaced in place, and notifyDataSetChanged rebinds every row, which also
         * refreshes the selection highlight.
         */
        fun setData(coupons: List<CouponItem>) {
            this.coupons.clear()
            this.coupons.addAll(coupons)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // A holder's view is configured once at creation; every later binding reuses it.
            return VH(CouponListItemView(parent.context).also {
                if (selectable) {
                    it.setSelectable()
                }
            })
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val couponListItemView = holder.itemView as CouponListItemView
            val couponItem = coupons[position]
            couponListItemView.render(couponItem)
            // A new listener is set on every bind so that a recycled row reports the coupon it
            // currently shows, not the one from an earlier binding.
            couponListItemView.setOnClickListener {
                onItemClick?.invoke(couponItem)
            }
            // Non-selectable lists skip this, so their rows always keep the normal colours and
            // background.
            if (selectable) {
                couponListItemView.isSelected = selectedData == couponItem
            }
        }
    }

    /**
     * Operation is the payload emitted to the caller. op stays -1 until a branch sets Op_Confirm
     * (0) or Op_ClickCoupon (1), and data is the chosen coupon or null.
     */
    class Operation {

        var op = -1
        var data: CouponItem? = null

        companion object {

            @JvmField
            val Op_Confirm = 0
            @JvmField
            var Op_ClickCoupon = 1
        }
    }
}

/*
 * Shows a list of categories as a wrapping three-column grid of fixed-size tiles, each a rounded,
 * shadowed, bordered frame with a diagonal gradient behind a cover image. The grid works out the
 * tile size from e_2.e(context) and its own padding, then hands the size to an ItemAdapter that
 * builds and fills OtherCategoryItemView tiles. render() must run before the adapter binds
 * anything, because bind() reads the image fetcher that render() stores.
 */
package com.tencent.calvaza.store.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.widget.f_2
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.ui.UIGlobal
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.imgloader.WRImageViewTarget

class RankListOtherCategoryItemView(context: Context) : FlexboxLayout(context) {
    val mItemAdapter : ItemAdapter

    private val columnNumber = 3

    private val itemHeight = h.b(getContext(), 96)

    /**
     * Three tiles plus two gaps fill the row between the side paddings, so each tile gets (width -
     * 2 * margin - 2 * gap) / 3. For example, if e_2.e gave 1080 and h.b gave 60 for the margin
     * and 30 for the gap, the result is (1080 - 120 - 60) / 3 = 300.
     */
    private val itemWidth = (e_2.e(context) - h.b((getContext()), 20) * 2 - h.b((getContext()), 10)*(columnNumber - 1))/columnNumber

    init {
        clipChildren = false
        clipToPadding = false
        justifyContent = 3 // space between
        flexWrap = 1 // wrap
        val itemMargin =h.b((getContext()), 20)
        val itemSpace = h.b((getContext()), 10)
        // The left and right padding must be the same margin that itemWidth subtracts twice, or
        // the three tiles will no longer fit on one row.
        setPadding(itemMargin,h.b((getContext()), 22),itemMargin,h.b((getContext()), 48))
        // Kotlin runs property initializers and init blocks in the order they are declared, so
        // itemWidth and itemHeight already hold their values here. Moving this block above them
        // would pass zeros to the adapter.
        mItemAdapter = ItemAdapter(this, itemSpace, itemWidth, itemHeight)
    }

    fun render(categories:List<Category>, imageFetcher: ImageFetcher){
        // The fetcher is stored before setup() because bind() dereferences it with !!, and any
        // bind before the first render would throw.
        mItemAdapter.imageFetcher = imageFetcher
        mItemAdapter.clear()
        for (item in categories) {
            mItemAdapter.addItem(item)
        }
        mItemAdapter.setup();
    }

    class ItemAdapter(parentView: ViewGroup,
                      private val itemSpace: Int,
                      private val itemWidth: Int,
                      private val itemHeight: Int) :f_2<Category, OtherCategoryItemView>(parentView) {
        var onItemClick :((category: Category) -> Unit)? = null
        var imageFetcher: ImageFetcher? = null

        /**
         * Each tile gets the same computed size. The top margin spaces the rows apart, while the
         * horizontal gaps come from justifyContent, since itemWidth leaves exactly two gaps' worth
         * of free space in each row.
         */
        override fun createView(viewGroup: ViewGroup): OtherCategoryItemView{
            val itemView = OtherCategoryItemView(viewGroup.context)
            val lp  = FlexboxLayout.LayoutParams(itemWidth, itemHeight)
            lp.topMargin = itemSpace
            itemView.layoutParams = lp
            return itemView
        }

        /**
         * A new listener is installed on every bind, so a reused tile reports the category it
         * currently shows. If onItemClick is null, a click does nothing.
         */
        override fun bind(category: Category, itemView: OtherCategoryItemView, position: Int) {
            itemView.render(category, imageFetcher!!)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(onItemClick != null){
                        onItemClick?.invoke(category)
                    }
                }
            })
        }

    }

    class OtherCategoryItemView(context: Context) : _WRFrameLayout(context) {
        private val imageView = ImageView(context).apply {
            // CENTER_INSIDE only ever shrinks the cover to fit the tile and never enlarges it.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        init {
            setChangeAlphaWhenPress(true)
            setRadiusAndShadow(h.b((getContext()), 12), h.b((getContext()), UIGlobal.sShadowElevation), UIGlobal.sShadowAlpha)
            setBorderWidth(h.a((getContext()), R.dimen.list_divider_height))
            borderColor = androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_separator_for_bar)
            setShowBorderOnlyBeforeL(false)
            addView(imageView)
            imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }

        fun render(category : Category,imageFetcher : ImageFetcher){

                imageView.apply {
                    val drawable = GradientDrawable()
                    drawable.orientation = GradientDrawable.Orientation.TL_BR
                    // Both colours are parsed inside one try. A missing cover or colour becomes
                    // "", which parseColor rejects, so a failure in either colour puts both
                    // default colours in place.
                    drawable.colors = try {
                        intArrayOf(
                                Color.parseColor(category.ranklistCover?.bgColor ?: ""),
                                Color.parseColor(category.ranklistCover?.blurBgColor ?: ""))

                    } catch (e : Exception) {
                        intArrayOf(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg1),
                                androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg2))
                    }
                    background = drawable
                }
                val url = category.ranklistCover?.bottomCover
               // A cover image is requested only when the URL is non-empty.
               if(!url.isNullOrEmpty()){
                imageFetcher.getOriginal(
                        url,
                        WRImageViewTarget(
                        imageView
                        ))
               }
        }



    }


}

/*
 * Builds a bottom-sheet dialog that lays out a rank list share card, waits for its remote images,
 * then replaces the card with a bitmap snapshot of it for the share buttons to send. init shows a
 * loading view, builds the invisible card from the subclass's generateRankListInfoView plus a QR
 * code and caption, and then hands control to afterInit. renderQRCode and getLogoImage each add
 * one to the shared counter currentImageLoaded on success and then call generateBitmap.
 * generateBitmap does nothing until that counter reaches the subclass's imageCount. Sharing
 * requests storage permission first and reports the outcome through isSucShared and onShare.
 */
package com.tencent.calvaza.store.view

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.d.f
import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.d.o
import com.tencent.moai.diamond.resource.DataSource
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.ui.BaseSharePictureDialog
import com.tencent.calvaza.ui.BottomSheetSharePictureDialog
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.util.permission.PermissionActivity

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.E
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

import rx.functions.Action1

abstract class BaseRankListSharePictureDialog(context: Context, category: Category)
    : BottomSheetSharePictureDialog(context) {
    private lateinit var mQRCode: ImageView
    private lateinit var mQRCodeText: TextView
    private lateinit var mShareView: ViewGroup
    private lateinit var emptyView: EmptyView
    protected lateinit var mContentView: ViewGroup
    /**
     * Stays null until a snapshot succeeds, so the share click treats null as a failed share.
     */
    internal var mShareBitmap: Bitmap? = null
    protected val imageFetcher = ImageFetcher(context)
    protected val horizontalSpacing = context.E(36)
    /**
     * Counts successful image loads and only grows; load errors never change it.
     */
    protected var currentImageLoaded = 0
    var category = category
        set(value) {
            field = value
        }
    /**
     * Receives every value assigned to isSucShared, with true meaning the share item reported
     * success.
     */
    var onShare: ((isSuc: Boolean) -> Unit)? = null
    protected var logoDrawable: BitmapDrawable? = null
    protected var bottomlogoDrawable: BitmapDrawable? = null
    private val top200Logo = "https://res.example/cover/bookcity/bookstore_chart_share_bottom_logo.png"
    private val top100Logo = "https://res.example/cover/ranklist.bottomlogo.png"

    /**
     * The setter calls onShare on every assignment, even when the value is unchanged.
     */
    var isSucShared: Boolean = false
        set(value) {
            field = value
            onShare?.invoke(value)
        }

    companion object {
        internal val TAG = javaClass.simpleName
    }

    /**
     * Order matters here: the loading view goes up first, and the card's views are created before
     * afterInit runs, so subclasses can use mContentView, mQRCode and mQRCodeText there.
     */
    override fun init() {
        mContentContainer.setVerticalScrollBarEnabled(false)
        emptyView = EmptyView(context)
        emptyView.setBackgroundResource(R.color.config_color_white)
        showLoading()
        mContainer.addView(emptyView, RelativeLayout.LayoutParams(matchParent, matchParent))

        // The card is INVISIBLE rather than GONE, so it still takes part in layout and can be
        // drawn into a bitmap later.
        mShareView = context.ankoView({ _WRConstraintLayout(it) }, 0) {
            visibility = View.INVISIBLE
            clipChildren = false
            setBackgroundResource(R.color.config_color_white)
            // The subclass view is added before the QR code and caption because both are
            // constrained below mContentView.id.
            mContentView = generateRankListInfoView()
            mContentView.layoutParams = ConstraintLayout.LayoutParams(matchParent, context.E(668))
            addView(mContentView)

            // The QR code sits at the bottom right, below the content, with a margin of E(32) on
            // its top, right and bottom sides.
            mQRCode = ankoView({ AppCompatImageView(it) }, 0) {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }.lparams(width = context.E(80), height = context.E(80)) {
                rightToRight = 0
                bottomToBottom = 0
                topToBottom = mContentView.id
                topMargin = context.E(32)
                rightMargin = context.E(32)
                bottomMargin = context.E(32)
            }

            // This caption column sits at the left edge with horizontalSpacing as its margin and
            // hangs between the content's bottom and the card's bottom.
            ankoView({ _LinearLayout(it) }, 0) {
                orientation = LinearLayout.VERTICAL
                ankoView({ WRTextView(it) }, 0) {
                    text = "长按识别小程序码"
                    textSize = 12f
                    setTextColor(UIUtil.ColorUtil.setColorAlpha(ContextCompat.getColor(context, R.color.config_color_pure_black), 0.4f))
                }.lparams(wrapContent, wrapContent) {
                    topMargin = context.E(-2)
                }
                // The second caption line is empty at first; setLogoAndText fills it once the logo
                // has loaded.
                mQRCodeText = ankoView({ WRTextView(it) }, 0) {
                    textSize = 12f
                    alpha = 0.4f
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_pure_black))
                }.lparams(wrapContent, wrapContent) {
                    topMargin = context.E(6)
                }
            }.lparams(wrapContent, wrapContent) {
                leftToLeft = 0
                leftMargin = horizontalSpacing
                topToBottom = mContentView.id
                bottomToBottom = 0
            }
        }

        // The card is given a width of E(375) and wraps its height, whatever width the container
        // has.
        mContentContainer.addView(mShareView, RelativeLayout.LayoutParams(context.E(375), wrapContent))
        afterInit()
    }

    /**
     * With no tinycode, the method returns without a request, so this image never adds to
     * currentImageLoaded.
     */
    protected fun renderQRCode() {
        if (category.ranklistCover.tinycode.isNullOrEmpty()) {
            return
        }
        val target = object : ImageViewTarget(mQRCode) {
            override fun renderBitmap(bitmap: Bitmap?, source: DataSource?) {
                super.renderBitmap(bitmap, source)
                // The count is raised before generateBitmap so that this load is included in the
                // imageCount check.
                currentImageLoaded += 1
                generateBitmap()
            }

            override fun onErrorAccept(e: Throwable?): Boolean {
                showErrorInfo()
                return super.onErrorAccept(e)
            }
        }
        imageFetcher.getOriginal(category.ranklistCover.tinycode, target)
    }

    /**
     * The loaded bitmap is never shown in the throwaway ImageView; it is only scaled into two
     * drawables for the caption.
     */
    protected fun getLogoImage() {
        val target = object : ImageViewTarget(ImageView(context)) {
            override fun renderBitmap(bitmap: Bitmap, source: DataSource?) {
                // The count rises even if scaling then fails, so the snapshot is not held back by
                // a bad logo.
                currentImageLoaded += 1
                try {
                    logoDrawable = BitmapDrawable(WRApplicationContext.sharedInstance().resources,
                            Bitmap.createScaledBitmap(bitmap, context.E(66),
                                    context.E(16), false))
                    bottomlogoDrawable = BitmapDrawable(WRApplicationContext.sharedInstance().resources,
                            Bitmap.createScaledBitmap(bitmap, context.E(50),
                                    context.E(12), false))
                } catch (e: IllegalArgumentException) {
                    // a failed scale leaves the previous logo drawables in place
                }
                setLogoAndText()
                generateBitmap()
            }

            override fun onErrorAccept(e: Throwable?): Boolean {
                showErrorInfo()
                return super.onErrorAccept(e)
            }
        }
        imageFetcher.getOriginal(top100Logo, target)
    }

    protected fun showErrorInfo() {
        // Retrying shows the loading view again and asks only for the QR code again.
        emptyView.show(false, "加载失败", "", "点击重新加载", object : View.OnClickListener {
            override fun onClick(v: View?) {
                showLoading()
                renderQRCode()
            }
        })
    }

    internal fun showLoading() = emptyView.show(true, "加载中...", "", null, null)

    /**
     * Example: with imageCount 2, the first load returns here with a count of 1, and the second
     * load gets through with a count of 2.
     */
    protected fun generateBitmap() {
        if (currentImageLoaded < imageCount) {
            return
        }
        // Posting defers the snapshot until after the view's pending layout pass, so the card has
        // real sizes when it is drawn.
        mShareView.post {
            mShareBitmap = generateBitmap(mShareView)
            if (null == mShareBitmap) {
                WRLog.log(Log.ERROR, TAG, "generateShareBitmap Failed")
                return@post
            }
            // The loading view and the live card are removed only once a bitmap exists; if the
            // capture fails, the loading view stays up.
            mContainer.removeView(emptyView)
            mContentContainer.removeAllViews()
            val contentLayout = LinearLayout(context)
            mContentContainer.addView(contentLayout, -1, -2)
            val shareImageView = ImageView(context)
            shareImageView.setImageBitmap(mShareBitmap)
            shareImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            val imageWidth = mContentContainer.width.toFloat()
            // The height keeps the bitmap's aspect ratio at full container width. For example, a
            // container 1080 wide and a bitmap of 1125 by 2100 give 1080 / 1125 × 2100 = 2016.
            val imageHeight = (imageWidth / mShareBitmap!!.width) * mShareBitmap!!.height
            contentLayout.addView(shareImageView, -1, imageHeight.toInt())
        }
    }

    /**
     * Running out of memory during capture is logged and turned into a null result instead of
     * crashing.
     */
    internal fun generateBitmap(view: View): Bitmap? {
        return try {
            g.f(view, 3f / f.DENSITY)
        } catch (error: OutOfMemoryError) {
            WRLog.log(Log.ERROR, TAG, "generateShareBitmap Failed", error)
            null
        }
    }

    /**
     * This is open so subclasses can change the caption. bottomlogoDrawable is still null here if
     * no logo has loaded yet.
     */
    open fun setLogoAndText() {
        g.c(bottomlogoDrawable, ContextCompat.getColor(context, R.color.config_color_pure_black))
        val drawable =
                o.a(true, context.E(4), "榜单", bottomlogoDrawable)
        mQRCodeText.text = TextUtils.concat("查看微信读书 ", drawable)
    }

    abstract fun afterInit()

    /**
     * Sets how many successful image loads must happen before generateBitmap takes the snapshot.
     */
    abstract val imageCount: Int

    abstract fun generateRankListInfoView(): ViewGroup

    override fun getShareClickListener(item: BaseSharePictureDialog.ShareItem): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                PermissionActivity.request(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(object : Action1<Boolean> {
                            override fun call(b: Boolean) {
                                // A denied permission or a missing snapshot both count as a failed
                                // share without calling the share item.
                                if (b && mShareBitmap != null) {
                                    isSucShared = item.share(context, mShareBitmap, this@BaseRankListSharePictureDialog)
                                } else {
                                    isSucShared = false
                                }
                            }

                        })
            }
        }
    }
}

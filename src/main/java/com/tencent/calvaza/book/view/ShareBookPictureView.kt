/*
 * Builds a share card with a user's name and avatar, a book's cover, title and author, and a QR
 * code. It tells a Callback when the card can be turned into an image. render or renderWithUrl
 * fills the views and starts avatar and cover loads that may finish later. Each of the three parts
 * sets its own bit in mFlag, and once all three are set the view measures and lays itself out at
 * BITMAP_WIDTH and calls onReady. A ShareItem then draws the laid-out view into a bitmap and
 * passes it to WeChat, Weibo or QQ Zone.
 */
package com.tencent.calvaza.book.view

import com.tencent.calvaza.ui.getAvatar
import android.app.Activity
import com.tencent.calvaza.qqapi.QZoneShareActivity
import com.tencent.calvaza.ui.BaseSharePictureDialog
import com.tencent.calvaza.util.imageextention.WRImageSaver
import com.tencent.calvaza.wbapi.WBShareActivity
import java.io.IOException
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.util.f_2
import com.tencent.qbar.QbarNative
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.model.OfficialArticleService
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.WRTypeFaceSiYuanSongTiTextView
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.ui.imgloader.CoverTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.imgloader.WRImgLoader

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class ShareBookPictureView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defAttrStyle: Int = 0) : FrameLayout(context, attrs, defAttrStyle) {

    /**
     * Receives the view only after avatar, cover and QR code have all reported ready and the view
     * has been measured and laid out, so it can be drawn at its final size.
     */
    interface Callback {
        fun onReady(v: ShareBookPictureView?)
    }

    /**
     * Where a ready book picture goes. Each item draws the laid-out view into a bitmap and hands it
     * to its messenger; returns whether the share was handed on (false when no bitmap or file
     * could be made).
     */
    enum class ShareItem {
        /** The picture as an image on the WeChat moments timeline. */
        WECHAT_MOMENT {
            override fun share(activity: Activity, view: ShareBookPictureView, book: Book?): Boolean {
                // A null bitmap ends the share with false before any messenger is called.
                val bitmap = WRImageSaver.createBitmap(activity, view, -1) ?: return false
                return BaseSharePictureDialog.ShareItem.shareBitmapToWeChat(activity, shareFileName(book), bitmap, false)
            }
        },

        /** The picture as an image post on Weibo. */
        WEIBO {
            override fun share(activity: Activity, view: ShareBookPictureView, book: Book?): Boolean {
                val bitmap = WRImageSaver.createBitmap(activity, view, -1) ?: return false
                // Weibo gives no result to check, so once a bitmap exists this item reports true.
                WBShareActivity.shareToWB(bitmap, activity)
                return true
            }
        },

        /** The picture saved as the share file, then sent as an image to QQ Zone. */
        QZONE {
            override fun share(activity: Activity, view: ShareBookPictureView, book: Book?): Boolean {
                val bitmap = WRImageSaver.createBitmap(activity, view, -1) ?: return false
                // A null share file stops the share before anything is saved.
                val file = WRImageSaver.getShareFile(shareFileName(book)) ?: return false
                try {
                    // An IOException while saving is logged and ends the share with false, so QQ
                    // Zone is never handed a missing file.
                    BaseSharePictureDialog.ShareItem.saveSharePicture(activity, bitmap, file, false)
                } catch (e: IOException) {
                    WRLog.log(Log.ERROR, TAG, "error on saving share bitmap:$e")
                    return false
                }
                return QZoneShareActivity.shareImage(activity, file.path)
            }
        };

        abstract fun share(activity: Activity, view: ShareBookPictureView, book: Book?): Boolean

        /** One share file per book and second, as the share dialogs name theirs. */
        protected fun shareFileName(book: Book?): String =
                String.format(SHARE_FILE_NAME, book?.bookId ?: "", System.currentTimeMillis() / 1000L)
    }

    @BindView(R.id.share_book_with_picture_avatar)
    @JvmField
    var mAvatarView: CircularImageView? = null

    @BindView(R.id.share_book_with_picture_username)
    @JvmField
    var mUsernameView: EmojiconTextView? = null

    @BindView(R.id.share_book_with_picture_cover)
    @JvmField
    var mCoverView: BookCoverView? = null

    @BindView(R.id.share_book_with_picture_cover_play_icon)
    @JvmField
    var mPlayIcon: ImageView? = null

    @BindView(R.id.share_book_with_picture_bookTitle)
    @JvmField
    var mBookTitleView: WRTypeFaceSiYuanSongTiTextView? = null

    @BindView(R.id.share_book_with_picture_bookAuthor)
    @JvmField
    var mBookAuthorView: WRTypeFaceSiYuanSongTiTextView? = null

    @BindView(R.id.share_book_with_picture_qrcode)
    @JvmField
    var mQrcodeView: ImageView? = null

    /**
     * Replaced by each render call after the flag reset and kept until the next render.
     */
    private var mCallback: Callback? = null

    /**
     * Bitmask of parts ready for the current render: 0x1 avatar, 0x2 cover, 0x4 QR code.
     */
    private var mFlag: Int = 0

    init {
        // A two-colour diagonal gradient, from top-left to bottom-right, behind the whole card.
        setBackgroundDrawable(GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(0xffebedf0.toInt(), 0xffe9ecf0.toInt())))
        // Inflating must come before ButterKnife.bind, which finds the @BindView fields among the
        // children just added to this view.
        LayoutInflater.from(context).inflate(R.layout.share_book_with_picture_layout, this, true)
        ButterKnife.bind(this)
    }

    private fun checkIsAllReady() {
        // This check runs on every setReadyFlag call, so once all bits are set, any later call
        // before the next reset lays out and calls onReady again.
        if (isAllReady) {
            measureAndLayout()
            if (mCallback != null) {
                mCallback!!.onReady(this)
            }
        }
    }

    private fun resetReadyFlag() {
        mFlag = 0
    }

    /**
     * OR-ing keeps earlier parts. For example, with mFlag at 0x1, setting 0x4 gives 0x5, still
     * short of 0x7, so nothing happens until the cover adds 0x2. Setting the same bit twice leaves
     * mFlag unchanged.
     */
    private fun setReadyFlag(flag: Int) {
        mFlag = mFlag or flag
        checkIsAllReady()
    }

    /**
     * 0x7 is the three masks 0x1, 0x2 and 0x4 together.
     */
    private val isAllReady: Boolean
        get() = mFlag == 0x7

    /**
     * Fills the card for a book and user and picks the QR link by book type. When the avatar and
     * cover need no loading, every bit is set synchronously, so the callback runs before this
     * method returns.
     */
    @SuppressLint("RtlHardcoded")
    fun render(book: Book?, user: User?, callback: Callback?) {
        // The play icon is hidden for every book here; only renderWithUrl can show it.
        mPlayIcon!!.visibility = View.GONE
        // A null book or user returns here, leaving the previous flags and callback as they were.
        if (book == null || user == null) {
            return
        }

        // reset flag
        resetReadyFlag()
        // The callback is stored after the reset and before any part can report, so the
        // synchronous avatar or cover branches below already reach it.
        mCallback = callback

        // Username
        mUsernameView!!.text = user.name + "推荐"

        // Avatar
        if (user.avatar.isNullOrEmpty()) {
            // With no avatar URL, the default image counts as ready at once.
            mAvatarView!!.setImageResource(com.tencent.calvaza.aidl.R.drawable.avatar_default_small)
            setReadyFlag(AVATAR_READY_STATE_MASK)
        } else {
            // The avatar is loaded at the avatar view's layout size. Rendering either the bitmap
            // or the placeholder marks the avatar ready, so the card does not wait for a
            // successful load.
            WRImgLoader.getInstance().getAvatar(context, user)
                    .setSize(mAvatarView!!.layoutParams.width, mAvatarView!!.layoutParams.height)
                    .into(object : AvatarTarget(mAvatarView, com.tencent.calvaza.aidl.R.drawable.avatar_default_small) {
                        override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                            super.renderBitmap(imageView, bitmap)
                            setReadyFlag(AVATAR_READY_STATE_MASK)
                        }

                        override fun renderPlaceHolder(placeholder: Drawable?) {
                            super.renderPlaceHolder(placeholder)
                            setReadyFlag(AVATAR_READY_STATE_MASK)
                        }
                    })
        }

        //bookName
        mBookTitleView!!.text = book.title
        mBookAuthorView!!.text = book.author

        // bookCover
        if (BookHelper.isPenguinVideo(book) || BookHelper.isMPArticleBook(book)) {
            // Penguin videos and MP-article books get their cover from OfficialArticleService,
            // fetched off the main thread and applied on it. On error only a log and a "share
            // failed" toast follow, so the cover bit stays unset and onReady is not called for
            // this render.
            WRKotlinService.of(OfficialArticleService::class.java)
                    .getMpOrVideoCover(book.bookId, BookHelper.isPenguinVideo(book))
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<MPCover> { cover ->
                        val coverDrawable = MPCoverDrawable(context)
                        coverDrawable.render(cover, ImageFetcher(context))
                        mCoverView!!.setBookCover(f_2.a(coverDrawable))
                        setReadyFlag(COVER_READY_STATE_MASK)
                    }, Action1<Throwable> { throwable ->
                        WRLog.log(Log.ERROR, TAG, "network error", throwable)
                        Toasts.l("分享失败")
                    })
        } else if (book.cover.isNullOrEmpty()) {
            // With no cover URL, a plain white cover counts as ready at once.
            mCoverView!!.setBookCover(ColorDrawable(0xffffffff.toInt()))
            setReadyFlag(COVER_READY_STATE_MASK)
        } else {
            // The cover is loaded at the cover view's layout size, and rendering either the bitmap
            // or the white placeholder marks the cover ready.
            WRImgLoader.getInstance().getCover(context, book.cover, Covers.Size.Small)
                    .setSize(mCoverView!!.layoutParams.width, mCoverView!!.layoutParams.height)
                    .into(object : CoverTarget(mCoverView!!.coverView, ColorDrawable(0xffffffff.toInt())) {
                        override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                            super.renderBitmap(imageView, bitmap)
                            setReadyFlag(COVER_READY_STATE_MASK)
                        }

                        override fun renderPlaceHolder(placeholder: Drawable?) {
                            super.renderPlaceHolder(placeholder)
                            setReadyFlag(COVER_READY_STATE_MASK)
                        }
                    })
        }

        // bookQrCode
        val format = if (BookHelper.isComicBook(book)) "https://reader.example/wrpage/comic/detail/%s?autojump=1" else "https://reader.example/wrpage/book/share/%s?autojump=1"
        // Comic books link to the comic detail page and other books to the book share page; the
        // book id fills the single %s.
        val url = String.format(format, book.bookId)
        var qrBitmap: Bitmap? = null

        try {
            // The QR bitmap is requested 80 px larger in each dimension than the image view's
            // layout size. Any Throwable from the native encoder is logged and swallowed.
            qrBitmap = QbarNative.encode(url,
                    mQrcodeView!!.layoutParams.width + 80,
                    mQrcodeView!!.layoutParams.height + 80,
                    12,
                    0,
                    "UTF-8", 0xFFFFFFFF.toInt(), 0xFF000000.toInt(), 0)
        } catch (e: Throwable) {
            WRLog.log(Log.ERROR, TAG, "error on generate qrcode: ", e)
        }

        if (qrBitmap != null) {
            mQrcodeView!!.setImageBitmap(qrBitmap)
        }
        // The QR part is marked ready even when encoding failed and the view keeps its earlier
        // image, so a QR error never blocks onReady. As the last step, this call is usually the
        // one that completes the card when nothing loads asynchronously.
        setReadyFlag(QRCODE_READY_STATE_MASK)
    }

    /**
     * Builds the same card as render, but the QR link comes from urlTemplate with the book id
     * filling its one %s; for example, a template ending "/share/%s" with id "42" gives
     * "/share/42". A null urlTemplate throws at the format call, after the avatar and cover loads
     * have already started.
     */
    @SuppressLint("RtlHardcoded")
    fun renderWithUrl(book: Book?, user: User?, urlTemplate: String?, showCover: Boolean, callback: Callback?) {
        // With showCover false, nothing here hides the icon, so it keeps whatever visibility it
        // had before.
        if (showCover) {
            mPlayIcon!!.visibility = View.VISIBLE
        }
        if (book == null || user == null) {
            return
        }

        // reset flag
        resetReadyFlag()
        // Set after the reset and before any part reports, as in render.
        mCallback = callback

        // Username
        mUsernameView!!.text = user.name + "推荐"

        // Avatar
        if (user.avatar.isNullOrEmpty()) {
            mAvatarView!!.setImageResource(com.tencent.calvaza.aidl.R.drawable.avatar_default_small)
            setReadyFlag(AVATAR_READY_STATE_MASK)
        } else {
            WRImgLoader.getInstance().getAvatar(context, user)
                    .setSize(mAvatarView!!.layoutParams.width, mAvatarView!!.layoutParams.height)
                    .into(object : AvatarTarget(mAvatarView, com.tencent.calvaza.aidl.R.drawable.avatar_default_small) {
                        override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                            super.renderBitmap(imageView, bitmap)
                            setReadyFlag(AVATAR_READY_STATE_MASK)
                        }

                        override fun renderPlaceHolder(placeholder: Drawable?) {
                            super.renderPlaceHolder(placeholder)
                            setReadyFlag(AVATAR_READY_STATE_MASK)
                        }
                    })
        }

        //bookName
        mBookTitleView!!.text = book.title
        mBookAuthorView!!.text = book.author

        // bookCover
        if (book.cover.isNullOrEmpty()) {
            // Unlike render, this method does not look up covers for video or MP-article books. An
            // empty book.cover gives a white cover that is marked ready at once.
            mCoverView!!.setBookCover(ColorDrawable(0xffffffff.toInt()))
            setReadyFlag(COVER_READY_STATE_MASK)
        } else {
            WRImgLoader.getInstance().getCover(context, book.cover, Covers.Size.Small)
                    .setSize(mCoverView!!.layoutParams.width, mCoverView!!.layoutParams.height)
                    .into(object : CoverTarget(mCoverView!!.coverView, ColorDrawable(0xffffffff.toInt())) {
                        override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                            super.renderBitmap(imageView, bitmap)
                            setReadyFlag(COVER_READY_STATE_MASK)
                        }

                        override fun renderPlaceHolder(placeholder: Drawable?) {
                            super.renderPlaceHolder(placeholder)
                            setReadyFlag(COVER_READY_STATE_MASK)
                        }
                    })
        }

        // bookQrCode
        val url = String.format(urlTemplate!!, book.bookId)
        var qrBitmap: Bitmap? = null

        try {
            // The QR code is encoded as in render: 80 px larger per dimension, errors logged, and
            // the QR bit set regardless of the result.
            qrBitmap = QbarNative.encode(url,
                    mQrcodeView!!.layoutParams.width + 80,
                    mQrcodeView!!.layoutParams.height + 80,
                    12,
                    0,
                    "UTF-8", 0xFFFFFFFF.toInt(), 0xFF000000.toInt(), 0)
        } catch (e: Throwable) {
            WRLog.log(Log.ERROR, TAG, "error on generate qrcode: ", e)
        }

        if (qrBitmap != null) {
            mQrcodeView!!.setImageBitmap(qrBitmap)
        }
        setReadyFlag(QRCODE_READY_STATE_MASK)
    }

    /**
     * Lays the card out at a fixed width with free height, so its size does not depend on any
     * parent. For example, content measuring 1800 px tall gives bounds from 0,0 to 1242,1800,
     * which is the size the view has when a ShareItem later draws it.
     */
    private fun measureAndLayout() {
        measure(View.MeasureSpec.makeMeasureSpec(BITMAP_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, BITMAP_WIDTH, measuredHeight)
    }

    companion object {

        /**
         * Exact measured width of the card in pixels, and the right edge of its layout.
         */
        const val BITMAP_WIDTH = 1242

        private val TAG = ShareBookPictureView::class.java.simpleName

        /**
         * Each part has its own bit, and isAllReady waits for all three bits.
         */
        private const val AVATAR_READY_STATE_MASK = 0x1

        private const val COVER_READY_STATE_MASK = 0x2

        /**
         * Filled with the book id and the current Unix time in seconds. For example, id "B1" at
         * 1234567 ms gives share_book_picture_B1_1234.jpeg, and a null book leaves the id part
         * empty.
         */
        private const val SHARE_FILE_NAME = "share_book_picture_%s_%s.jpeg"

        private const val QRCODE_READY_STATE_MASK = 0x4
    }
}

/*
 * Builds a bottom-sheet dialog that draws one user's reading progress for one book as a picture
 * and lets them share it. The constructor copies progress, reading time, note count and author
 * from the Review into a BookExtra and a User. init() fills an inflated share layout with the
 * avatar, name, progress line, medal stamp, read time, title, cover and a QR code. It adds that
 * layout hidden, and once layout has run it replaces the layout with an ImageView of a bitmap made
 * from it. Share buttons use that stored bitmap, and setStampText is a static helper that styles
 * the medal text.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.common.base.Joiner
import com.google.common.base.Predicate
import com.google.common.collect.FluentIterable
import com.qmuiteam.qmui.span.QMUIDynamicTypefaceSpan
import com.qmuiteam.qmui.span.QMUITopSpan
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.moai.diamond.target.BitmapTarget
import com.tencent.calvaza.account.qrlogin.QrCodeGenerateUtil
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.permission.PermissionActivity

import rx.functions.Action1

class ProgressSharePictureDialog(context: Context, private val mBook: Book, review: Review) : BottomSheetSharePictureDialog(context) {

    /**
     * Holds the result of the last share attempt. It is written inside the permission callback, so
     * reading it right after a click may still give the previous value.
     */
    var isSucShared = false
        private set

    private val mBookExtra: BookExtra
    private val mUser: User
    private var mFinishBookIndex: Int = 0
    private var mNoteCount: Int = 0
    private var mFinishedDate: String? = null
    /**
     * Inflated on first access. mContentContainer only supplies layout params and the view is not
     * attached, so init() adds it explicitly later.
     */
    internal val mShareView: View by lazy { LayoutInflater.from(context).inflate(R.layout.progress_share_picture_view_layout, mContentContainer, false) }

    private val mShareMiniProfileUrl = "https://calvaza.qq.com/profile?vid="

    private val mShareMiniBookDetailUrl = "https://calvaza.qq.com/wrpage/book/share/%s"

    /**
     * Stays null until the posted rendering step in init() succeeds, and share clicks check it
     * before use.
     */
    internal var mShareBitmap: Bitmap? = null

    init {
        mBookExtra = BookExtra()
        mBookExtra.bookId = mBook.bookId
        // The review's content carries the progress percentage as text. Anything that does not
        // parse as an integer, such as "" or "abc", becomes 0.
        mBookExtra.progress = review.content.toIntOrNull() ?: 0
        // Whether reading has started is taken only from whether a start time exists.
        mBookExtra.isStartReading = review.startReadingTime != null
        mBookExtra.readingTime = review.readingTime
        mUser = review.author
        mNoteCount = review.noteCount
    }

    override fun init() {
        val contentBackgroundDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(-0x141210, -0x161310))
        setDialogBackground(contentBackgroundDrawable)
        mContainer.setPadding(0, 0, 0, 0)
        mContentContainer.isVerticalScrollBarEnabled = false
        val emptyView = EmptyView(context)
        emptyView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // This loading placeholder covers the dialog until the share bitmap is ready. If rendering
        // fails, nothing removes it.
        emptyView.show(true, "加载中...", "", "", null)
        mContainer.addView(emptyView)

        //setShareView
        mShareView.visibility = View.INVISIBLE

        val avatar = mShareView.findViewById<View>(R.id.avatar) as CircularImageView
        WRImgLoader.getInstance().getAvatar(context, mUser).into(AvatarTarget(avatar, Drawables.mediumAvatar()))

        val username = mShareView.findViewById<View>(R.id.username) as EmojiconTextView
        username.text = UserHelper.getUserNameShowForShare(mUser)

        val readingProgressTV = mShareView.findViewById<View>(R.id.reading_progress) as TextView
        val progressStr: String
        // The finish-date wording is used only when the book is finished and a date is known.
        // Otherwise the percentage from mBookExtra is formatted into the progress template.
        if (mBook.finishReading && mFinishedDate != null) {
            val format = context.resources.getString(R.string.finish_reading_page_finish_date)
            progressStr = String.format(format, mFinishedDate)
            readingProgressTV.text = progressStr
        } else {
            val format = context.resources.getString(R.string.finish_reading_page_progress)
            progressStr = String.format(format, mBookExtra.progress)
            readingProgressTV.text = progressStr
        }

        val stamp = mShareView.findViewById<View>(R.id.progress_share_stamp) as TextView
        // The medal colour depends on finishReading alone, while the ordinal text below also needs
        // a positive index. A finished book with index 0 therefore shows the gold medal with a
        // percentage.
        if (mBook.finishReading) {
            stamp.background = ContextCompat.getDrawable(context, R.drawable.illustration_medal_gold)
            stamp.setTextColor(ContextCompat.getColor(context, R.color.progress_share_gold))
        } else {
            stamp.background = ContextCompat.getDrawable(context, R.drawable.illustration_medal_silver)
            stamp.setTextColor(ContextCompat.getColor(context, R.color.progress_share_silver))
        }
        setStampText(stamp, mBook.finishReading && mFinishBookIndex > 0, mFinishBookIndex, mBookExtra.progress)

        //setRead Use Time
        val readTimeTV = mShareView.findViewById<View>(R.id.read_use_time) as TextView
        val space = context.resources.getString(R.string.space)
        val readUseTime = context.resources.getString(R.string.finish_reading_read_time)
        // Total reading time is formatted with the space string as separator and then inserted
        // into the read-time template.
        val mTmpStr = String.format(readUseTime, WRUIUtil.formatReadTime(mBookExtra.readingTime, space))
        var mNoteCountStr = ""
        // Note-count text is built only for a positive count, leaving an empty string that the
        // join below filters out. For example, with no notes the result is just the read-time
        // text, with no trailing space.
        if (mNoteCount > 0) {
            val format = context.resources.getString(R.string.finish_reading_note_count)
            mNoteCountStr = String.format(format, mNoteCount)
        }
        // join the non-empty parts with a space
        readTimeTV.text = FluentIterable.of(mTmpStr, mNoteCountStr).filter(Predicate<String> { s ->
            !s.isNullOrEmpty()
        }).join(Joiner.on(space))

        //setBookTitle && Author
        val title = mShareView.findViewById<View>(R.id.book_title) as TextView
        val author = mShareView.findViewById<View>(R.id.book_author) as TextView

        title.text = mBook.title
        author.text = mBook.author

        // The cover loads asynchronously. The placeholder callback resets the cover view, and the
        // loaded bitmap then replaces it.
        val bookCover = mShareView.findViewById<View>(R.id.book_cover) as BookCoverView
        WRImgLoader.getInstance().getCover(context, mBook.cover, Covers.Size.Small).into(object : BitmapTarget() {
            override fun renderPlaceHolder(placeHolder: Drawable?) {
                bookCover.resetBookCover()
            }

            override fun renderBitmap(bitmap: Bitmap) {
                bookCover.setBookCover(bitmap)
            }
        })

        WRLog.log(Log.VERBOSE, TAG, "bookId:" + mBook.bookId + ",progress:" + mBookExtra.progress +
                ",isStartReadingTime:" + mBookExtra.isStartReading + ",readingTime:" + mBookExtra.readingTime)

        val qrCodeView = mShareView.findViewById<View>(R.id.share_rpofile_qrcode) as ImageView
        val url: String
        // For non-comic books the QR code encodes the book detail address filled with the bookId.
        // For comic books it encodes the author's profile address followed by their vid.
        if (!BookHelper.isComicBook(mBook)) {
            url = String.format(mShareMiniBookDetailUrl, mBook.bookId)
        } else {
            url = mShareMiniProfileUrl + mUser.userVid
        }
        // The QR drawable is generated right here from the URL, using two fixed colour values for
        // foreground and background.
        qrCodeView.background = QrCodeGenerateUtil.genQrCodeDrawable(url, -0xcac3ba, -0x1)

        mContentContainer.addView(mShareView)
        // post defers the capture until after the view has been added and laid out. Capturing
        // directly at this point would find a view with no size yet.
        mShareView.post {
            mShareBitmap = generate414WidthBitmap(mShareView)
            if (mShareBitmap == null) {
                WRLog.log(Log.ERROR, TAG, "generateShareBitmap Failed")
                // On failure the loading view and the hidden share view stay in place and
                // mShareBitmap stays null, so later share clicks record failure.
                return@post
            }
            mContainer.removeView(emptyView)
            // The live share view is discarded and replaced by a static image of itself inside a
            // new LinearLayout.
            mContentContainer.removeAllViews()
            val imageLayout = LinearLayout(context)
            mContentContainer.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val imageView = ImageView(context)
            imageView.setImageBitmap(mShareBitmap)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // The height keeps the bitmap's aspect ratio at the container's width. For example, a
            // 1080px container and a 414x736 bitmap give 1080 / 414 * 736 = 1920. Converting to
            // float first avoids integer division, which would give 2 * 736 = 1472.
            val mShareImageHeight = (mContentContainer.width.toFloat() / mShareBitmap!!.width * mShareBitmap!!.height).toInt()
            imageLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, mShareImageHeight)
        }
    }

    override fun getShareClickListener(item: BaseSharePictureDialog.ShareItem): View.OnClickListener {

        return View.OnClickListener {
            // Storage write permission is requested on every click, and the answer arrives through
            // the subscription.
            PermissionActivity.request(context, "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(object : Action1<Boolean> {
                override fun call(granted: Boolean) {
                    // Sharing happens only when permission is granted and a bitmap has been
                    // rendered. Any other outcome records failure without sharing.
                    if (granted && null != mShareBitmap)
                        isSucShared = item.share(context, mShareBitmap!!, this@ProgressSharePictureDialog)
                    else
                        isSucShared = false
                }
            })
        }
    }

    companion object {

        private val TAG = "ProgressSharePictureDialog"

        /**
         * Fills the medal stamp. When isFinishReading is true it shows the finished-book ordinal
         * over two lines; otherwise it shows the progress percentage. Both paths set the text size
         * on the view itself, and the percentage path also sets its left padding, so these values
         * persist if the same view is reused.
         */
        fun setStampText(textView: TextView, isFinishReading: Boolean, finishBookIndex: Int, progress: Int) {
            val context = textView.context
            if (isFinishReading) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                val preLiteral = "第 "
                val spannableStringBuilder = SpannableStringBuilder(preLiteral)
                // Span boundaries are recorded as the builder grows. For finishBookIndex 12, the
                // prefix covers 0..2, the number 2..4 and the suffix word 4..6, with the second
                // line after that.
                val preLiteralEndIndex = spannableStringBuilder.length
                val finishBookNumStr = finishBookIndex.toString()
                spannableStringBuilder.append(finishBookNumStr)
                val finishBookNumStrEndIndex = spannableStringBuilder.length
                spannableStringBuilder.append(" 本")
                val suffixLiteralEndIndex = spannableStringBuilder.length
                spannableStringBuilder.append("\n读完的书")
                val mNumberTextSize: Int
                val mDy: Int
                val lineSpacingExtra: Float
                // The number's size, the extra line spacing and the top offset step down by digit
                // count: below 10, below 100, below 1000, and everything from 1000 up shares the
                // last tier.
                if (finishBookIndex < 10) {
                    mNumberTextSize = context.resources.getDimensionPixelSize(R.dimen.reading_share_box_stamp_number_textSize_when_one)
                    lineSpacingExtra = 0f
                    mDy = QMUIDisplayHelper.dp2px(context, 2)
                } else if (finishBookIndex < 100) {
                    mNumberTextSize = context.resources.getDimensionPixelSize(R.dimen.reading_share_box_stamp_number_textSize_when_two)
                    lineSpacingExtra = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                    mDy = QMUIDisplayHelper.dp2px(context, 2)
                } else if (finishBookIndex < 1000) {
                    mNumberTextSize = context.resources.getDimensionPixelSize(R.dimen.reading_share_box_stamp_number_textSize_when_three)
                    lineSpacingExtra = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                    mDy = QMUIDisplayHelper.dp2px(context, 1)
                } else {
                    mNumberTextSize = context.resources.getDimensionPixelSize(R.dimen.reading_share_box_stamp_number_textSize_when_four)
                    lineSpacingExtra = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                    mDy = QMUIDisplayHelper.dp2px(context, 0)
                }
                // Extra spacing is added between the two lines, and the multiplier stays at 1.
                textView.setLineSpacing(lineSpacingExtra, 1.0f)

                val preAndSuffixTextSize = context.resources.getDimensionPixelSize(R.dimen.reading_share_box_stamp_small_textSize)
                // The prefix and suffix get the small size. The number gets a QMUITopSpan with its
                // tier's size and offset, plus the Din typeface. The second line has no span, so
                // it keeps the view's 11sp size.
                spannableStringBuilder.setSpan(AbsoluteSizeSpan(preAndSuffixTextSize), 0, preLiteralEndIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.setSpan(QMUITopSpan(mNumberTextSize, mDy), preLiteralEndIndex, finishBookNumStrEndIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.setSpan(AbsoluteSizeSpan(preAndSuffixTextSize), finishBookNumStrEndIndex, suffixLiteralEndIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                val typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium)
                spannableStringBuilder.setSpan(QMUIDynamicTypefaceSpan("Din", typeface), preLiteralEndIndex, finishBookNumStrEndIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                textView.text = spannableStringBuilder
            } else {
                // For progress 75 the text is "75%". Digits 0..2 get the top span at the progress
                // size with zero offset and the Din face. The percent sign at 2..3 is bold at the
                // view's 24sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                textView.setPadding(QMUIDisplayHelper.dp2px(context, 2), textView.paddingTop, textView.paddingRight, textView.paddingBottom)
                val percentStr = progress.toString()
                val spannableStringBuilder = SpannableStringBuilder(percentStr)
                val percentStrEndIndex = spannableStringBuilder.length
                spannableStringBuilder.append("%")
                val percentSizeSpan = context.resources.getDimensionPixelSize(R.dimen.reading_share_box_stamp_progress_textSize)
                spannableStringBuilder.setSpan(QMUITopSpan(percentSizeSpan, 0), 0, percentStrEndIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                val typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium)
                spannableStringBuilder.setSpan(QMUIDynamicTypefaceSpan("Din", typeface), 0, percentStrEndIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), percentStrEndIndex, spannableStringBuilder.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                textView.text = spannableStringBuilder
            }
        }
    }
}

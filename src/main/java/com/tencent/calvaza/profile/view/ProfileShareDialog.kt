/*
 * Builds a profile share card inside the rich share dialog: user name, avatar, description, four
 * stat items and up to three book covers, plus a share link and message derived from the same
 * numbers. When no shelf is passed in, an empty placeholder shelf is used first, then one is
 * synced and loaded in the background and the card is re-rendered on the main thread. init binds
 * the views to the inflated card before render runs, and render fills the header and then
 * renderData decides between the stats, the books and the empty tip.
 */
package com.tencent.calvaza.profile.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.common.base.Splitter
import com.tencent.moai.diamond.resource.DataSource
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.fragment.ProfileCommonHelper
import com.tencent.calvaza.profile.model.FriendShelf
import com.tencent.calvaza.profile.model.FriendShelfService
import com.tencent.calvaza.ui.AvatarView
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.ProfileShareBookItem
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.imageextention.WRImageSaver
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.io.File
import java.io.IOException
import rx.android.schedulers.AndroidSchedulers

/**
 * 用户资料的分享操作
 */
@Suppress("DEPRECATION")
class ProfileShareDialog(context: Context, private val mUser: User, private val mUserInfo: UserInfo,
						 shelf: FriendShelf?,
						 private val mShareListener: ProfileShareListener) : RichShareDialog(context) {
	/**
	 * Never null after construction; replaced when the background shelf load finishes.
	 */
	private var mFriendShelf: FriendShelf
	/**
	 * Set only when the avatar target receives a bitmap, so it stays uninitialized until the
	 * avatar has loaded.
	 */
	private lateinit var mSmallCover: Bitmap
	private val mImageFetcher: ImageFetcher
	/**
	 * With attachToRoot true, inflate returns the container itself, so the views are looked up in
	 * the whole content container.
	 */
	private val mShareCard: View by lazy { LayoutInflater.from(context).inflate(R.layout.profile_share_preview, mContentContainer, true) }
	/**
	 * These bindView properties resolve only after WRKotlinKnife.bind in init has run against the
	 * card.
	 */
	private val mAvatarView: AvatarView by bindView(R.id.profile_share_avatar)
	private val mUserName: TextView by bindView(R.id.profile_share_name)
	private val mUserDesc: TextView by bindView(R.id.profile_share_desc)
	private val mReadingWrap: FlexboxLayout by bindView(R.id.profile_share_reading_wrap)
	private val mReadingTitle: TextView by bindView(R.id.profile_share_reading_title)
	private val mCountWrap: LinearLayout by bindView(R.id.profile_share_count_wrap)
	private val mFinishItem: LinearLayout by bindView(R.id.profile_share_finish_item)
	private val mFinishCountTextView: TextView by bindView(R.id.profile_share_finish_count)
	private val mFinishExplainTextView: TextView by bindView(R.id.profile_share_finish_explain)
	private val mLikeItem: LinearLayout by bindView(R.id.profile_share_like_item)
	private val mLikeCountTextView: TextView by bindView(R.id.profile_share_like_count)
	private val mLikeExplainTextView: TextView by bindView(R.id.profile_share_like_explain)
	private val mTimeItem: LinearLayout by bindView(R.id.profile_share_time_item)
	private val mTimeCountTextView: TextView by bindView(R.id.profile_share_time_count)
	private val mTimeUnitTextView: TextView by bindView(R.id.profile_share_time_unit)
	private val mTimeExplainTextView: TextView by bindView(R.id.profile_share_time_explain)
	private val mReviewItem: LinearLayout by bindView(R.id.profile_share_review_item)
	private val mReviewCountTextView: TextView by bindView(R.id.profile_share_review_count)
	private val mReviewExplainTextView: TextView by bindView(R.id.profile_share_review_explain)
	private val mEmptyTip: TextView by bindView(R.id.profile_share_empty_tip)

	/**
	 * 分享callback
	 */
	interface ProfileShareListener {
		fun shareToChat()
		fun getActivity(): Activity
	}

	companion object {
		private val TAG = ProfileShareDialog::class.java.simpleName

		private val FILE_NAME = "share_profile_picture.jpeg"

		/**
		 * 生成分享图片并保存到本地
		 */
		@Throws(IOException::class)
		private fun saveSharePicture(context: Context?, view: View, previewWidth: Int, savePath: File): Bitmap? {
			val bitmap = WRImageSaver.createBitmap(context, view, previewWidth)
			if (bitmap != null) {
				// Writes the image at quality 70, and the bitmap is returned to the caller as well
				// as saved.
				WRImageSaver.saveImage(context, bitmap, savePath, 70, false)
				return bitmap
			}
			// Returns null when the view could not be turned into a bitmap, in which case nothing
			// is written.
			return null
		}

		/**
		 * Placeholders in order: user vid, finished count, like count, reading time, review total
		 * and a comma-separated list of book ids.
		 */
		private val SHARE_URL = "https://reader.example/wrpage/profile/%1\$s?finish=%2\$d&like=%3\$d&time=%4\$d&review=%5\$d&bookIds=%6\$s"
	}

	init {
		if (shelf == null) {
			// Starts with an empty placeholder so rendering can proceed before the network result
			// arrives.
			mFriendShelf = createSafeFriendShelf(shelf)
			// Sync first, then read the local copy with both flags true; the results are observed
			// on the main thread because render touches views.
			WRKotlinService.of(FriendShelfService::class.java).syncSomeoneShelf(mUser.userVid, false).flatMap {
				WRKotlinService.of(FriendShelfService::class.java).getLocalFriendsShelf(mUser.userVid, true, true)
			}.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe({ shelf ->
				mFriendShelf = createSafeFriendShelf(shelf)
				// Renders a second time with the loaded shelf; errors are only logged, so the
				// placeholder stays in place.
				render()
			}) { throwable ->
				WRLog.log(Log.ERROR, TAG, "get Friend Shelf failed", throwable)
			}

		} else {
			mFriendShelf = createSafeFriendShelf(shelf)
		}
		mImageFetcher = ImageFetcher(context)
	}

	private val shareUrl: String
		get() {
			// Collects up to three book ids for the URL.
			val bookIds = StringBuffer()
			var i = 0
			while (i < 3 && i < mFriendShelf.finishReadBooks.size) { //默认最多放3本书
				val bookId = mFriendShelf.finishReadBooks[i].bookId
				bookIds.append(bookId).append(",")
				i++
			}
			// Continues with the same index into bookList, e.g. 2 finished books plus 5 reading
			// books adds bookList[2] as the third id.
			while (i < 3 && i < mFriendShelf.bookList.size) {
				val bookId = mFriendShelf.bookList[i].bookId
				bookIds.append(bookId).append(",")
				i++
			}
			// Drops the trailing comma, so "a,b," becomes "a,b"; an empty buffer stays empty.
			if (bookIds.length > 1) {
				bookIds.deleteCharAt(bookIds.length - 1)
			}


			val shareUrl = String.format(SHARE_URL, mUser.userVid, mFriendShelf.finishReadBookCount
					, mUserInfo.totalLikedCount, mUserInfo.totalReadingTime
					, mUserInfo.reviewCount + mUserInfo.bookReviewCount,
					bookIds
			)
			return shareUrl
		}

	private val shareMessage: String
		get() {
			var userNickName = ""
			// For another user the name comes from the on-screen text view, so this depends on
			// render having already set it.
			if (AccountManager.getInstance().isMySelf(mUser)) {
				userNickName = "我"
			} else {
				userNickName = mUserName.text.toString()
			}
			val subCount: Int
			val reviewAndBookReviewCount: Int

			subCount = mFriendShelf.finishReadBookCount
			val favorCount = mUserInfo.totalLikedCount
			// Integer division turns seconds into whole hours, e.g. 7200 gives 2 and 3599 gives 0,
			// which leaves the category out.
			val readingTime = (mUserInfo.totalReadingTime / 3600).toInt()
			reviewAndBookReviewCount = mUserInfo.reviewCount + mUserInfo.bookReviewCount


			// Each entry has the form text=number=text so the comparator can split out the number
			// at index 1.
			val categoryList = ArrayList<String>(4)
			if (subCount > 0) {
				categoryList.add("读了=$subCount=本书")
			}
			if (favorCount > 0) {
				categoryList.add("获得=$favorCount=个赞")
			}
			if (readingTime > 0) {
				categoryList.add("阅读=$readingTime=小时")
			}
			if (reviewAndBookReviewCount > 0) {
				categoryList.add("写了=$reviewAndBookReviewCount=个想法")
			}
			return if (categoryList.size == 0) {
				userNickName + "的个人主页"
			} else {
				if (categoryList.size > 1) {
					//排序
					categoryList.sortWith(java.util.Comparator { begin, end ->
						val beginValue = Splitter.on("=").trimResults().split(end).toList()[1].toInt()
						// Begin and end are swapped here, so larger numbers sort first, giving a
						// descending order.
						val endValue = Splitter.on("=").trimResults().split(begin).toList()[1].toInt()
						if (beginValue > endValue) {
							return@Comparator 1
						} else if (beginValue == endValue) {
							return@Comparator 0
						} else {
							return@Comparator -1
						}
					})
				}
				val builder = StringBuilder(userNickName)
				// Keeps the two largest categories, e.g. 5 books, 12 likes and 3 hours give
				// "我获得12个赞，读了5本书".
				for (i in 0..1) {
					if (i >= categoryList.size) {
						break
					}
					builder.append(categoryList[i].replace("=", ""))
					// A separator follows only the first item, so a single category gets no
					// trailing comma.
					if (i <= 0) {
						builder.append("，")
					}
				}
				builder.toString()
			}
		}

	/**
	 * 添加虚拟记录，阻止空指针
	 */
	internal fun createSafeFriendShelf(shelf: FriendShelf?): FriendShelf {
		// Returns the given shelf unchanged when non-null, or a fresh FriendShelf otherwise.
		var result = shelf
		if (result == null)
			result = FriendShelf()
		result.finishReadBooks = result.finishReadBooks
		result.bookList = result.bookList
		return result!!
	}

	override fun init() {
		// Binding must happen before render, since every bindView field reads from the bound card.
		WRKotlinKnife.bind(this, mShareCard)
		render()
	}

	internal fun render() {
		val userName = UserHelper.getUserNameShowForShare(mUser)
		mUserName.text = userName

		// The anonymous target keeps a reference to the loaded bitmap in mSmallCover, besides
		// showing it.
		WRImgLoader.getInstance().getAvatar(context, mUser, Covers.Size.Avatar).into(object : AvatarTarget(mAvatarView, Drawables.extraLarge()) {
			override fun renderBitmap(bitmap: Bitmap, from: DataSource?) {
				super.renderBitmap(bitmap, from)
				mSmallCover = bitmap
			}
		})

		//描述用户的描述文案
		if (mUser.vDesc != null && mUser.vDesc.isNotEmpty()) {
			mUserDesc.text = mUser.vDesc
			mUserDesc.visibility = View.VISIBLE
			renderData()
			return
		}

		if (mUserInfo.signature != null && mUserInfo.signature.isNotEmpty()) {
			mUserDesc.text = mUserInfo.signature
			mUserDesc.visibility = View.VISIBLE
		} else {
			mUserDesc.visibility = View.GONE
		}
		renderData()
	}

	//展示统计数据和书籍
	private fun renderData() {
		val mostRecentReadBooks = mFriendShelf.finishReadBooks
		val reaingBooks = mFriendShelf.bookList
		val finishReading = mFriendShelf.finishReadBookCount
		val favorCount = mUserInfo.totalLikedCount
		val readingTime = mUserInfo.totalReadingTime
		val reviewAndBookReviewCount: Int = mUserInfo.reviewCount + mUserInfo.bookReviewCount

		// Summed as Long so that a large reading time in seconds does not overflow.
		val innerTotalCount = finishReading.toLong() + favorCount + readingTime + reviewAndBookReviewCount
		// Books are included here, so a user with only shelf books still gets the book row instead
		// of the empty tip.
		if (finishReading + favorCount + readingTime.toInt() + reviewAndBookReviewCount + mostRecentReadBooks.size + reaingBooks.size > 0) {
			//统计数大于0才展示统计项
			if (innerTotalCount > 0) {
				// The like count is narrowed to Int for the helper, and the reading time is passed
				// in seconds.
				renderProfileCounts(finishReading, favorCount.toInt(), readingTime, reviewAndBookReviewCount)
			}
			if (mostRecentReadBooks.size + reaingBooks.size > 0) {
				//有书籍时才展示书籍
				renderBooks(mostRecentReadBooks, reaingBooks, mImageFetcher)
			}
		} else {
			renderEmptyTip()
		}
	}

	/**
	 * Shown only when every stat and both book lists are zero or empty.
	 */
	private fun renderEmptyTip() {
		mEmptyTip.visibility = View.VISIBLE
		mCountWrap.visibility = View.GONE
		mReadingTitle.visibility = View.GONE
		mReadingWrap.visibility = View.GONE
	}

	private fun renderProfileCounts(subCount: Int,
									favorCount: Int,
									readingTime: Long,
									reviewAndBookReviewCount: Int) {
		mCountWrap.visibility = View.VISIBLE
		// Each helper receives its item, count and explanation views and fills them from one
		// value; the time item also takes a unit view.
		ProfileCommonHelper.renderShareFinishItem(mFinishItem, mFinishCountTextView, mFinishExplainTextView, subCount)
		ProfileCommonHelper.renderShareLikeItem(mLikeItem, mLikeCountTextView, mLikeExplainTextView, favorCount)
		ProfileCommonHelper.renderShareTimeItem(mTimeItem, mTimeCountTextView, mTimeExplainTextView, mTimeUnitTextView, readingTime)
		ProfileCommonHelper.renderShareReviewItem(mReviewItem, mReviewCountTextView, mReviewExplainTextView, reviewAndBookReviewCount)
	}


	private fun renderBooks(mostRecentReadBooks: List<ShelfBook>,
							reaingBooks: List<ShelfBook>,
							imageFetcher: ImageFetcher) {
		mReadingWrap.visibility = View.VISIBLE
		mReadingTitle.visibility = View.VISIBLE
		var showBooks: List<ShelfBook> = mostRecentReadBooks
		val flatBooks = ArrayList<ShelfBook>()
		// With fewer than 3 finished books, reading books are appended, e.g. 1 finished and 4
		// reading give 5 candidates.
		if (showBooks.size < 3) {
			//不足3本的时候把看过的和在看的凑起来展示
			flatBooks.addAll(mostRecentReadBooks)
			flatBooks.addAll(reaingBooks)
			showBooks = flatBooks
		}
		// Fewer than three covers are centred, and three or more are spread evenly across the row.
		if (showBooks.size < 3) {
			//不足3本 居中
			mReadingWrap.justifyContent = JustifyContent.CENTER
		} else {
			//3本及以上 均分
			mReadingWrap.justifyContent = JustifyContent.SPACE_BETWEEN
		}
		// Adds at most three items, even when more books are available.
		for (i in showBooks.indices) {
			if (i >= 3) {
				//默认最多放3本书
				break
			}
			val book = showBooks[i]
			val bookItem = ProfileShareBookItem(context)
			bookItem.renderBook(book, mImageFetcher)
			// The card is a static preview, so the items do not respond to taps.
			bookItem.isClickable = false
			mReadingWrap.addView(bookItem)

			// For fewer than three covers, 16dp side margins keep the centred items apart.
			if (showBooks.size < 3) {
				val lp = bookItem.layoutParams as FlexboxLayout.LayoutParams
				lp.leftMargin = UIUtil.dpToPx(16)
				lp.rightMargin = UIUtil.dpToPx(16)
				bookItem.layoutParams = lp
			}
		}
	}

	/**
	 * Reports the click to the stats log before handing the action to the listener.
	 */
	override fun shareToChat() {
		OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_ShareTo_Chat_Click)
		mShareListener.shareToChat()
	}


}

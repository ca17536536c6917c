package com.tencent.calvaza.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.user.friend.fragment.SelectUserFragment
import com.tencent.calvaza.user.friend.fragment.WRSelectFriendFragment
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.imgloader.Covers
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.wbapi.WBShareActivity
import com.tencent.calvaza.wxapi.WXEntryActivity
import com.tencent.moai.diamond.target.BitmapTarget
import org.jetbrains.anko.AnkoLogger
import rx.Observable
import rx.Subscription
import java.util.Collections
import java.util.WeakHashMap

/**
 * The share sheet of a detail screen (story chapters, articles, sense reviews): the standard items
 * (WeChat session, WeChat moments, a friend in the app, Weibo) come first, then the implementer's
 * own items from [addExtraItem]. A click on a standard item is handled here; every click is then
 * handed to [onSheetItemClick], where implementers handle the items they added.
 *
 * Implementers tell what to share through [getShareTitle], [getShareDescription], [getShareUrl] and
 * [getShareCover]; they navigate through [startFragment] and [getCallerActivity].
 */
interface SharePresent : ObservableBindAction, AnkoLogger {

    fun getCallerActivity(): Activity

    fun startFragment(fragment: CalvaZaFragment)

    /** Title of the shared web page; null when the implementer shares no page. */
    fun getShareTitle(): String? = null

    /** Description line of the shared web page. */
    fun getShareDescription(): String? = null

    /** Address of the shared web page; null when there is none. */
    fun getShareUrl(): String? = null

    /** Cover address of the shared content, loaded into [mSmallCover] when the sheet opens. */
    fun getShareCover(): String? = null

    fun getShareCoverSize(): Covers.Size = Covers.Size.Small

    /** The small cover loaded for this presenter, or null while it is not loaded (yet). */
    val mSmallCover: Bitmap?
        get() = smallCovers[this]

    /** Suffix that H5 pages append to their share report names; empty for native screens. */
    fun getH5ShareOsslogSuffix(): String = ""

    /** Weibo (and QZone) items are offered unless the implementer refuses them. */
    fun grantShareToWeiboAndQzone(): Boolean = true

    fun logReport(kvItemName: OsslogDefine.KVItemName) {
        OsslogCollect.logReport(kvItemName)
    }

    /** Adds the implementer's own items after the standard share items. None by default. */
    fun addExtraItem(context: Context, builder: QMUIBottomSheet.BottomGridSheetBuilder) {
    }

    /**
     * Called for every item click after the standard items were handled; implementers match the
     * item's tag (its label) against the items they added in [addExtraItem]. The standard items
     * need nothing more, so the base does nothing here.
     */
    fun onSheetItemClick(context: Context, itemView: View) {
    }

    /**
     * Builds and shows the share sheet. finishCallback runs once the sheet is dismissed, whatever
     * was clicked.
     */
    fun onShareClick(context: Context, finishCallback: (() -> Unit)?) {
        prepareShareCover(context)
        val builder = QMUIBottomSheet.BottomGridSheetBuilder(context)
        builder.addItem(R.drawable.icon_more_operation_share_friend,
                context.getString(R.string.share_to_friend), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        builder.addItem(R.drawable.icon_more_operation_share_moment,
                context.getString(R.string.share_to_wechat_moment), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        builder.addItem(R.drawable.icon_more_operation_share_chat,
                context.getString(R.string.share_to_calvaza_friend), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        // The Weibo item appears only when the client is installed and the implementer allows it.
        if (grantShareToWeiboAndQzone() && WBShareActivity.isWeiboInstalled()) {
            builder.addItem(R.drawable.icon_more_operation_share_weibo,
                    context.getString(R.string.share_to_weibo), QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
        }
        addExtraItem(context, builder)
        builder.setOnSheetItemClickListener { sheet, itemView ->
            sheet.dismiss()
            val tag = itemView.tag as? String
            when (tag) {
                context.getString(R.string.share_to_friend) -> shareToWx(true)
                context.getString(R.string.share_to_wechat_moment) -> shareToWx(false)
                context.getString(R.string.share_to_calvaza_friend) -> selectFriendAndSend(context)
                context.getString(R.string.share_to_weibo) -> shareToWeibo()
            }
            onSheetItemClick(context, itemView)
        }
        val sheet = builder.build()
        sheet.setOnDismissListener { finishCallback?.invoke() }
        sheet.show()
    }

    /** Loads [getShareCover] into [mSmallCover] unless it is already there. */
    fun prepareShareCover(context: Context) {
        val cover = getShareCover()
        if (cover.isNullOrEmpty() || smallCovers[this] != null) {
            return
        }
        val owner = this
        ImageFetcher(context).getCover(cover, getShareCoverSize(), object : BitmapTarget() {
            override fun renderBitmap(bitmap: Bitmap) {
                smallCovers[owner] = bitmap
            }

            // A placeholder is not a cover: the field stays empty and the next sheet tries again.
            override fun renderPlaceHolder(drawable: Drawable?) {}
        })
    }

    /**
     * Shares the page named by [getShareTitle] / [getShareUrl] to a WeChat session (toSession) or
     * to the moments. Without a page there is nothing to share, which the user is told.
     */
    fun shareToWx(toSession: Boolean) {
        val title = getShareTitle()
        val url = getShareUrl()
        if (title == null || url == null) {
            Toasts.s(R.string.share_error)
            return
        }
        shareToWeChat(toSession, title, getShareDescription() ?: "", url, mSmallCover)
        logReport(if (toSession) OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_SESSION
                  else OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_MOMENT)
    }

    fun shareToWeChat(toSession: Boolean, title: String, description: String, url: String, cover: Bitmap?) {
        WXEntryActivity.shareWebPageToWX(getCallerActivity(), toSession, title, cover, url, description)
    }

    fun shareToWeibo() {
        val title = getShareTitle()
        val url = getShareUrl()
        if (title == null || url == null) {
            Toasts.s(R.string.share_error)
            return
        }
        WBShareActivity.shareWebPageToWB(title, getShareDescription() ?: "", url, getCallerActivity(), mSmallCover)
        logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WEIBO)
    }

    /** Hands the text to the system share chooser. */
    fun shareToOther(text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        val activity = getCallerActivity()
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to_friend)))
    }

    /**
     * "Send to a friend in the app": the default sends the page's title and link as text; implementers that send a
     * richer message override this and call [selectFriendAndSend] with their own sender.
     */
    fun selectFriendAndSend(context: Context) {
        val title = getShareTitle()
        val url = getShareUrl()
        if (title == null || url == null) {
            Toasts.s(R.string.share_error)
            return
        }
        selectFriendAndSend { user ->
            val chat = com.tencent.calvaza.network.WRKotlinService.of(com.tencent.calvaza.chat.model.ChatService::class.java)
            // The page goes to the chat as a text message: its title, then its address.
            bindObservable(chat.sendText(title + "\n" + url)
                    .compose(chat.toUser(user.userVid)), {}, {
                Toasts.s("发送失败，请重试")
            })
        }
        logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_CHAT)
    }

    /** Opens the friend picker; onSelectUser gets the chosen friend, whose chat then opens. */
    fun selectFriendAndSend(onSelectUser: (User) -> Unit) {
        val fragment = WRSelectFriendFragment(object : SelectUserFragment.SelectCallback {
            override fun onSelect(user: User, fragment: SelectUserFragment) {
                onSelectUser(user)
                fragment.startFragmentAndDestroyCurrent(
                        com.tencent.calvaza.chat.fragment.ChatFragment(user.userVid), true)
            }
        }, true, true)
        startFragment(fragment)
    }

    /**
     * Binds this observable to the implementer's lifetime. Returns nothing: the same JVM signature
     * with a Subscription result is the inherited bindObservable(observable, onNext, onError).
     */
    fun <T> Observable<T>.bindObservable(onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        bindObservable(this, onNext, onError)
    }

    companion object {
        /** Small covers loaded per presenter; weak keys so a gone screen frees its cover. */
        private val smallCovers: MutableMap<SharePresent, Bitmap> =
                Collections.synchronizedMap(WeakHashMap<SharePresent, Bitmap>())
    }
}

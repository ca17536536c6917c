/*
 * A horizontal list row that shows a user's avatar and name. It inflates its children into itself,
 * and it can be reused through Recyclable. render sets the name and starts an avatar load, and it
 * keeps that subscription in a shared CompositeSubscription. render and recycle both clear that
 * container first, so an earlier load is unsubscribed before the row shows another user.
 * Subclasses tie extra streams to the same lifetime through bindObservable.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.UIUtil

import rx.Observable
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

open class WRUserItemView : LinearLayout, Recyclable {

    protected val avatarView: ImageView
    protected val nameTextView: TextView
    /**
     * clear() unsubscribes every held subscription and keeps the container usable, which a reused
     * row needs.
     */
    private val mSubscription = CompositeSubscription()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the LinearLayout super call of any constructor, so the padding and children are
     * set up whichever constructor is used.
     */
    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        val paddingVertical = UIUtil.dpToPx(10)
        setPadding(padding, paddingVertical, padding, paddingVertical)

        // attachToRoot is true, so the inflated views become children of this row and the
        // findViewById calls below resolve.
        LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.account_friends_list_item, this, true)
        avatarView = findViewById<View>(com.tencent.calvaza.eink.R.id.account_avatar) as ImageView
        nameTextView = findViewById<View>(com.tencent.calvaza.eink.R.id.account_username) as TextView
    }

    /**
     * Subscriptions added here end at the next render or recycle, because both clear the shared
     * container.
     */
    protected fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>) {
        mSubscription.add(observable.subscribe(onNext))
    }

    override fun recycle() {
        mSubscription.clear()
        avatarView.setImageDrawable(Drawables.mediumAvatar())
    }

    /**
     * A null user blanks the name, drops pending loads and shows the medium avatar placeholder,
     * the same state recycle leaves.
     */
    fun render(user: User?, imageFetcher: ImageFetcher) {
        if (user == null) {
            nameTextView.text = null
            mSubscription.clear()
            avatarView.setImageDrawable(Drawables.mediumAvatar())
            return
        }
        nameTextView.text = UserHelper.getUserNameShowForMySelf(user)
        mSubscription.clear()
        mSubscription.add(imageFetcher.getAvatar(user, AvatarTarget(avatarView, Drawables.mediumAvatar())))
    }
}

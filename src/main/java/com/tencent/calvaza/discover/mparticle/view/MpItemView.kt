/*
 * Abstract row view that the article list binds into: each subclass decides how its icon, title,
 * subtitle and new-message count appear.
 */
package com.tencent.calvaza.discover.mparticle.view

import android.content.Context
import androidx.annotation.DrawableRes
import com.tencent.calvaza.ui._QMUILinearLayout

abstract class MpItemView(context: Context) : _QMUILinearLayout(context) {

    abstract fun setIcon(@DrawableRes icon: Int)

    abstract fun setTitle(title: CharSequence)

    abstract fun setSubTitle(subTitle: String?)

    abstract fun setNewMsgCount(count: Int)

}

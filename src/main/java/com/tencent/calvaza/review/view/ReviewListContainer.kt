/*
 * Base for review list containers: a subclass names a layout resource, it is inflated as the main
 * container, and the list view is looked up inside that inflated layout. The base ListContainer
 * takes both results through these two overrides.
 */
package com.tencent.calvaza.review.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.annotation.LayoutRes

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.listlayout.ListContainer

@SuppressLint("ViewConstructor")
abstract class ReviewListContainer(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ListContainer(context, attrs, defStyleAttr) {
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun initMainContainer(context: Context): RelativeLayout {
        // Inflation uses the view's own context, not the parameter, and no parent. The layout root
        // must be a RelativeLayout, or the cast throws.
        return LayoutInflater.from(getContext()).inflate(getLayoutId(), null) as RelativeLayout
    }

    override fun initListView(mainContainer: RelativeLayout): ListView {
        // Each subclass layout must contain a ListView with the id review_list, or the cast fails.
        return mainContainer.findViewById<View>(R.id.review_list) as ListView
    }
}

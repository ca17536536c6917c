/*
 * Mutable ad banner data (icon, title, description, display time) with a validity check and a
 * one-line debug string.
 */
package com.tencent.calvaza.reader.domain

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
public class ReaderAdBanner {
    public var desc: String? = null

    public var icon: String? = null

    public var showTime: Int = 0

    public var title: String? = null

    /**
     * Needs an icon, a title or a desc, and a positive showTime; for example icon set, title
     * empty, desc "x", showTime 0 fails on the time.
     */
    public fun isLegal() : Boolean{
        return !icon.isNullOrEmpty() && (!title.isNullOrEmpty() || !desc.isNullOrEmpty()) && showTime > 0
    }

    public override fun toString(): String {
        return "title:$title,desc:$desc,icon:$icon,showTime:$showTime"
    }
}

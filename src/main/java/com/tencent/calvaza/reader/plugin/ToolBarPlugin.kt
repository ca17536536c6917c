/*
 * The contract for a selection toolbar entry. Each entry must give a title and an icon as Ints.
 * Unless overridden, an entry is not sticky, is available to guests, and its show, click and
 * dismiss hooks do nothing.
 */
package com.tencent.calvaza.reader.plugin

import com.tencent.calvaza.reader.WTPlugin
import com.tencent.calvaza.reader.container.OnPluginOperator
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar
import com.tencent.calvaza.reader.container.touch.selection.SelectionType

interface ToolBarPlugin :WTPlugin.WeTeXPlugin{
    fun title(content:String):Int
    fun icon():Int
    fun isSticky():Boolean = false
    fun onShowInToolbar(pageView: PageView, weTeXToolbar: WeTeXToolbar, type: SelectionType, start: Int, end: Int){}
    fun isAvailableWhenGuest():Boolean = true
    fun onClickToolbarItem(operator: OnPluginOperator,pageView: PageView, start: Int, end: Int){}
    fun dismiss(){}
}

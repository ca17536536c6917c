package com.tencent.calvaza.account.fragment

/**
 * A demo view shown in an expanded ExpandItemView. render() is called each time the view is put
 * into the expanded item, after it is added; a demo that builds everything in its constructor keeps
 * the default, which does nothing more.
 */
interface DemoViewInf {
    fun render() {
    }
}

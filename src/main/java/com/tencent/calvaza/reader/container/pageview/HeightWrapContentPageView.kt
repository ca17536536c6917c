package com.tencent.calvaza.reader.container.pageview

/**
 * Marks a page view whose height follows its content instead of filling the page: in vertical
 * scrolling the container measures it with AT_MOST, and it refreshes through the height-wrapping
 * path of its refresh helper.
 */
interface HeightWrapContentPageView

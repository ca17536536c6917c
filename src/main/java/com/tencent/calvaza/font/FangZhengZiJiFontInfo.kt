/*
 * Declares fang_zheng_zi_ji.ttf with no name resource or icon; both are passed as 0.
 */
package com.tencent.calvaza.font

class FangZhengZiJiFontInfo : FontInfo("fang_zheng_zi_ji.ttf", 0, 0, "fang_zheng_zi_ji.ttf")

/*
 * Plain holder for one page underline: range strings, score, type and count.
 */
package com.tencent.calvaza.model.customize

/**
 * 页面下划线信息
 */
class UnderLine {
    var range: String = ""
    var score: Double = 0.0
    var type: Int = 0
    var count: Int = 0
    var simplifiedRange: String = ""
    var traditionalRange: String = ""
}

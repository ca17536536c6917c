package com.tencent.calvaza.store.service

/**
 * 作者类型的常量
 */
object AuthorType {

    /**
     * 普通作者
     */
    const val Normal = 0

    /**
     * 讲课优先
     */
    const val LecturePriority = 1

}

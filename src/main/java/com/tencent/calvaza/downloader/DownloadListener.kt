package com.tencent.calvaza.downloader

/**
 * Every callback has an empty default body, so implementers override only the events they need; id
 * identifies one task and url may be null.
 */
interface DownloadListener {
    /**
     * 下载开始时回调
     * @param id 唯一标识
     * @param url   下载的url
     */
    fun onStart(id: Long, url: String?){}

    /**
     * 下载进度更新回调
     * @param id 唯一标识
     * @param url   下载的url
     * @param percent 下载进度
     * @param speed 下载速度
     */
    fun onProgress(id: Long, url: String?, percent: Int, speed: Long){}

    /**
     * 下载成功后回调
     * @param id 唯一标识
     * @param url   下载的url
     * @param path  文件路径
     */
    fun onSuccess(id: Long, url: String?, path: String?){}

    /**
     * 下载失败后回调
     * @param id 唯一标识
     * @param url   下载的url
     * @param errmsg  错误信息
     */
    fun onFail(id: Long, url: String?, errmsg: String?){}

    /**
     * 下载取消时回调
     * @param id 唯一标识
     * @param url   下载的url
     */
    fun onAbort(id: Long, url: String?){}
}

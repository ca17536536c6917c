/*
 * Asks a server whether a newer app build exists, saves the answer in key-value storage, and
 * downloads the package over Wi-Fi through one shared instance. checkUpdate fetches update info
 * for product id 105 (and 106 on the e-ink launcher) and saves it with saveUpdateInfo. tryDownload
 * then calls refresh and, on a background thread, update and download. download keeps the url,
 * task id and finished flag in KVAppUpdateFile so a stopped download can resume under the same id.
 * Downloader callbacks go out to registered listeners, which are dropped, and the network watcher
 * unbound, once the download succeeds, fails or is aborted.
 */
package com.tencent.calvaza.me.appupdatesetting

import android.os.Build
import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.moai.downloader.file.DownloadFileDefine
import com.tencent.moai.downloader.file.DownloadFileUtil
import com.tencent.moai.downloader.model.DownloadTask
import com.tencent.calvaza.commonwatcher.AppVersionWatcher
import com.tencent.calvaza.downloader.DownloadConvertListener
import com.tencent.calvaza.downloader.DownloadListener
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.kvDomain.generate.KVAppUpdate
import com.tencent.calvaza.kvDomain.generate.KVAppUpdateFile
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.Machine
import com.tencent.calvaza.util.WRLog
import java.io.File
import moai.core.watcher.Watchers
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class AppUpdateManager : DownloadListener, NetworkChangedWatcher {
	private var task: DownloadTask? = null

	/**
	 * Read and changed only inside synchronized methods; emptied at every terminal callback, so a
	 * caller must pass its listener to download again for the next attempt.
	 */
	private val listeners = ArrayList<DownloadListener>(1)

	private fun addDownloadListener(downloadListener: DownloadListener) {
		if (!this.listeners.contains(downloadListener)) {
			this.listeners.add(downloadListener)
		}
	}

	/**
	 * On the e-ink GP channel the callback runs at once with no request. Otherwise every branch
	 * saves what it can, attempts a download and then runs the callback once, on the main thread.
	 */
	fun checkUpdate(callback: (() -> Unit)?) {
		WRLog.log(Log.INFO, TAG, "checkUpdate")
		if (ChannelConfig.isEinkGPChannel()) {
			callback?.invoke()
			return
		}
		val observable405 = syncUpdateInfo(105)
		observable405
				.subscribe { appUpdateResult ->
					val result405 = appUpdateResult
					// Example: installed code 100, server code 101, notice type 0, url non-blank
					// gives an update. A null url counts as blank through the elvis true.
					val updateInfoNotNull = ((result405 != null) && result405.updateNoticeType >= 0)
							&& result405.updateVersionCode > AppConfig.getAppVersionCode()
							&& !(result405.updateUrl?.isBlank() ?: true)
					if (updateInfoNotNull) {
						WRLog.log(Log.INFO, TAG, "app can update")
						saveUpdateInfo(result405!!)
						tryDownload()
						callback?.invoke()
					} else {
						// A result that fails the test is still saved when non-null, overwriting
						// the stored url. On the e-ink launcher a non-null 106 result is saved in
						// preference to it.
						if (ModuleContext.isEinkLauncher) {
							// syncUpdateInfo save update info of 106
							val observable406 = syncUpdateInfo(106)
							observable406
									.subscribe {
										if (it != null) {
											saveUpdateInfo(it)
										} else if (result405 != null) {
											saveUpdateInfo(result405)
										}
										tryDownload()
										callback?.invoke()
									}
						} else {
							if (result405 != null) {
								saveUpdateInfo(result405)
							}
							tryDownload()
							callback?.invoke()
						}
					}
				}
	}

	/**
	 * refresh runs first so mUrl matches the stored url. The background step starts update only on
	 * Wi-Fi, when an update is needed, the url is not already downloading and the stored file is
	 * not finished. Errors are swallowed.
	 */
	private fun tryDownload() {
		refresh()
		val startTryDownload = Observable.fromCallable {
			if (NetworkUtil.isWifiConnected() && AppVersionUpdateHelper.isNeedUpdate) {
				val kvAppFile = KVAppUpdate()
				val url = kvAppFile.updateUrl
				if (!url.isNullOrBlank() && !DownloadTaskManager.getInstance().isDownLoading(url)) {
					val file = KVAppUpdateFile()
					if (file.isFinished != true) {
						update()
					} else {
						WRLog.log(Log.DEBUG, TAG, "download new apk file exist")
					}
				}
			}

		}
		startTryDownload
				.subscribeOn(WRSchedulers.background())
				.onErrorResumeNext { Observable.empty() }
				.subscribe()
	}

	/**
	 * Returns true when a download is already running or was started, and false when there is no
	 * url or the file is already finished.
	 */
	@Synchronized
	fun download(downloadListener: DownloadListener? = null): Boolean {
		val url = mUrl
		if (url.isEmpty()) {
			WRLog.log(Log.INFO, TAG, "download mUrl empty")
			return false
		}
		if (downloadListener != null) {
			addDownloadListener(downloadListener)
		}
		var file = KVAppUpdateFile()
		// A record for another url is stale: its temp files and record go, and a fresh unfinished
		// record for the new url is written.
		if (file.url != url) {
            clearTmpFile(file)
            file.delete()
            file = KVAppUpdateFile()
            file.url = url
            file.isFinished = false
            file.update()
        }
		if (DownloadTaskManager.getInstance().isDownLoading(url)) {
			WRLog.log(Log.INFO, TAG, "download isDownLoading")
			return true
		}
		if (file.isFinished == true) {
			WRLog.log(Log.INFO, TAG, "download isFinished")
			return false
		}
		val builder = DownloadTaskManager.Builder().setUrl(url)
		// The e-ink launcher downloads to the external download path.
		if (ModuleContext.isEinkLauncher) {
			builder.setDownloadPath(DownloadFileDefine.EXTERNAL_DOWNLOAD)
		}
		task = builder.setDownloadListener(this)
				.setCallBackScheduler(AndroidSchedulers.mainThread())
				.build()
		task?.setPriority(1)
		// The listener built from setDownloadListener(this) is expected to be a
		// DownloadConvertListener. Any other type makes the cast below throw. Progress is reported
		// every 1 percent or 1000 ms. Temp files are left for clearTmpFile to remove.
		val downloadListener = task?.listener
				?: throw NullPointerException("null cannot be cast to non-null type com.tencent.calvaza.downloader.DownloadConvertListener")
		val convertListener = downloadListener as DownloadConvertListener
		convertListener.notifyPercentInterval = 1
		convertListener.notifyTimeInterval = 1000L
		convertListener.deleteTempFile = false
		// The first attempt stores the new task id. Later attempts reuse it, which keeps the temp
		// file that getTmpFile derives from the id.
		val id: Long? = file.taskId
		if (id == null) {
			val taskId = task?.id!!
			file.taskId = taskId
			file.update()
		} else {
			WRLog.log(Log.INFO, TAG, "checkTask continue download id:$id")
			task?.id = id
		}
		task?.start()
		// Registers for onNetworkChanged until a terminal callback unbinds it.
		Watchers.bind(this)

		WRLog.log(Log.INFO, TAG, "doDownload begin download id:" + task?.id)
		return true
	}

	/**
	 * Terminal callback: forwards, then drops all listeners, unbinds the watcher and resets
	 * clickToDownload.
	 */
	@Synchronized
	override fun onAbort(id: Long, url: String?) {
		for (downloadListener in this.listeners) {
			downloadListener.onAbort(id, url)
		}
		this.listeners.clear()
		Watchers.unbind(this)
        AppVersionUpdateHelper.clickToDownload = false
    }

	@Synchronized
	override fun onFail(id: Long, url: String?, error: String?) {
		for (downloadListener in this.listeners) {
			downloadListener.onFail(id, url, error)
		}
		this.listeners.clear()
		Watchers.unbind(this)
        AppVersionUpdateHelper.clickToDownload = false
    }

	@Synchronized
	override fun onNetworkChanged(connected: Boolean, wifi: Boolean, mobile: Boolean) {
		// Any state without Wi-Fi aborts the download, including a mobile-only connection.
		if (!wifi) {
			task?.abort()
		}
	}

	@Synchronized
	override fun onProgress(id: Long, url: String?, percent: Int, speed: Long) {
		for (downloadListener in this.listeners) {
			downloadListener.onProgress(id, url, percent, speed)
		}
	}

	@Synchronized
	override fun onStart(id: Long, url: String?) {
		for (downloadListener in this.listeners) {
			downloadListener.onStart(id, url)
		}
	}

	@Synchronized
	override fun onSuccess(id: Long, url: String?, path: String?) {
		// The finished state and path are stored before listeners run, so checkUpdateFile already
		// returns true inside their callbacks.
		val file = KVAppUpdateFile()
		file.url = url
		file.isFinished = true
		file.path = path
		file.update()
		for (downloadListener in this.listeners) {
			downloadListener.onSuccess(id, url, path)
		}
		this.listeners.clear()
		Watchers.unbind(this)
        AppVersionUpdateHelper.clickToDownload = false
        Watchers.of(AppVersionWatcher::class.java).appVersionUpdate()
    }

	/**
	 * Loaded from storage when the instance is built. After that only refresh changes it.
	 */
	private var mUrl: String = KVAppUpdate().updateUrl ?: ""

	/**
	 * Stale or missing files are cleared first. If the stored url changed, the running task for
	 * the old url is aborted.
	 */
	fun refresh() {
		checkUpdateFile()
		val url = (KVAppUpdate()).updateUrl ?: ""
		if (mUrl != url) {
			task?.abort()
		}
		mUrl = url
	}

	@Synchronized
	fun removeListener(downloadListener: DownloadListener) {
		this.listeners.remove(downloadListener)
	}

	fun stopDownload() {
		// Aborts both this manager's task and any downloader task for the same url.
		task?.abort()
        DownloadTaskManager.getInstance().abortDownload(mUrl) {
            WRLog.log(Log.INFO, TAG, "abortDownload stopDownload $mUrl")
        }
	}

	fun update() {
		WRLog.log(Log.INFO, TAG, "update")
		refresh()
		download()
	}

	companion object {
		private const val TAG = "AppUpdateManager"

		@JvmStatic fun getInstance() = instance
		/**
		 * Created on first access. getInstance exposes it to Java callers.
		 */
		@get:JvmName("lazyInstance") val instance: AppUpdateManager by lazy { AppUpdateManager() }

		/**
		 * Deletes the downloaded file at path and the temp file for the task id, then the record
		 * itself.
		 */
		private fun clearTmpFile(kvAppUpdateFile: KVAppUpdateFile) {
			WRLog.log(Log.INFO, TAG, "clearTmpFile")
			kvAppUpdateFile.path?.let(::deleteTmpFile)
			kvAppUpdateFile.taskId?.let {
				val tmp = DownloadFileUtil.getTmpFile(it, 0)
				deleteTmpFile(tmp)
			}
			kvAppUpdateFile.delete()
		}

		private fun deleteTmpFile(path: String) {
			WRLog.log(Log.INFO, TAG, "deleteTmpFile path:$path")
			if (path.isNotEmpty()) {
				val file = File(path)
				if (file.exists()) {
					file.delete()
				}
			}
		}

		/**
		 * Returns true only when the record matches the stored url, is finished and its file
		 * exists. A finished record whose file or path is missing is cleared, and a record for
		 * another url is cleared.
		 */
		fun checkUpdateFile(): Boolean {
			WRLog.log(Log.INFO, TAG, "checkUpdateFile")
			val file = KVAppUpdateFile()
			val kvAppUpdate = KVAppUpdate()
			if (kvAppUpdate.updateUrl == file.url) {
				if (file.isFinished == true) {
					val path = file.path
					if (!path.isNullOrEmpty()) {
						val fd = File(path)
						if (fd.exists()) {
							return true
						}
						clearTmpFile(file)
						return false
					}
					clearTmpFile(file)
					return false
				}
				// an unfinished download of the current url is kept for resuming
				return false
			}
			clearTmpFile(file)
			return false
		}

		private fun saveUpdateInfo(updateInfo: AppUpdateResult) {
			WRLog.log(Log.INFO, TAG, "saveUpdateInfo $updateInfo")
			KVAppUpdate().apply {
				updateUrl = updateInfo.updateUrl
				noticeTitle = updateInfo.noticeTitle
				noticeWord = updateInfo.noticeWord
				noticeInterval = updateInfo.noticeInterval
				updateVersionName = updateInfo.updateVersionName
				updateVersionCode = updateInfo.updateVersionCode
				osVerStart = updateInfo.osVerStart
				osVerEnd = updateInfo.osVerEnd
				updateNoticeType = updateInfo.updateNoticeType
				productId = updateInfo.productId
				updateUrlType = updateInfo.updateCustomInfo.updateUrlType
				updatePackageSize = updateInfo.updateCustomInfo.updatePackageSize
				updateSystem = updateInfo.updateCustomInfo.updateSystem
			}.update()

		}

		/**
		 * Builds a GET url from the product id, manufacturer, board, system version and a tablet
		 * flag. Example: productId 105 on a tablet ends with "productId=105&...&tablet=1". Emits
		 * the parsed result, or null on an HTTP failure, a missing body or an error, on the main
		 * thread.
		 */
		private fun syncUpdateInfo(productId: Int): Observable<AppUpdateResult?> {
			val url = WRKotlinService.microServiceUrlFactory.baseUrl().toString() +
					"test-flight/query?" +
					"productId=" + productId.toString() + "&" +
					"brand=" + (Build.MANUFACTURER ?: "") + "&" +
					"model=" + (Build.BOARD ?: "") + "&" +
					"brand_osver=" + SFB.getSystemHelper().currentSystemVersion + "&" +
					"tablet=" + if (Machine.isTablet(ModuleContext.app.context)) "1" else "0"

			return Networks.fireRequest(Request.Builder().url(url))
					.map { response ->
						if (response.isSuccessful) {
							// use closes the response body after parsing.
							response.body()?.use {
								JSON.parseObject(it.string(), AppUpdateResult::class.java)
							}
						} else {
							WRLog.log(Log.INFO, TAG, response.message())
							null
						}
					}
					.doOnError { throwable ->
						WRLog.log(Log.ERROR, TAG, "sync update Info error " + throwable.message)
					}
					.onErrorReturn { null }
					.subscribeOn(WRSchedulers.background())
					.observeOn(AndroidSchedulers.mainThread())
		}
	}
}

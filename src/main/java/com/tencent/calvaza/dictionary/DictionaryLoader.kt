/*
 * Singleton that fetches the dictionary list and copies the bundled database of each known
 * dictionary from assets into the download directory. The list comes from an in-memory cache or
 * from the service. The whole chain starts only five seconds after subscription. The mWaiting flag
 * keeps loads from overlapping: a call made while one is pending gets an Observable that emits
 * only null. The flag is reset when the chain completes or errors.
 */
package com.tencent.calvaza.dictionary

import android.util.Log
import com.tencent.calvaza.dictionary.net.DictionaryList
import com.tencent.calvaza.model.domain.DictionaryItem
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import moai.io.Files
import rx.Observable

class DictionaryLoader private constructor() {
    init {
        val file=File(DICT_DOWNLOAD_PATH)
        // mkdir creates only the last path component, so DB_DIR must already exist.
        if (!file.exists()) {
            file.mkdir()
        }
    }
    companion object {
        val instance: DictionaryLoader by lazy {
            DictionaryLoader()
        }
        private val TAG = "DictionaryLoader"
        private val mWaiting = AtomicBoolean(false)
        /**
         * Written only after the empty-list filter, so only a non-empty list is ever cached.
         */
        private var mDictionary:DictionaryList?=null
        val DICT_DOWNLOAD_PATH = WRBaseSqliteHelper.DB_DIR + "dict"
    }

    /**
     * 词典列表会缓存在内存，下次加载时不再重新加载
     *
     */
    fun loadDelay(): Observable<DictionaryItem?> {
        if(mWaiting.get()){
            return Observable.just(null)
        }
        mWaiting.set(true)
        val dictDownloadPath=File(DICT_DOWNLOAD_PATH)
        // just captures mDictionary when loadDelay is called, not when the delayed subscription
        // starts.
        return Observable.just(mDictionary)
                .flatMap{it->if(it==null) WRKotlinService.of(DictionaryService::class.java).allDictionaryItem else Observable.just(it)}
                .filter{ it?.data?.isNotEmpty()==true}
                .flatMap { data->mDictionary=data;Observable.from(data.data)}
                .doOnNext {
                    // Any name not matched yields empty strings, which skips the copy below.
                    val (fileName,assetPath,outputPath) = when(it.name){
                        "汉语词典" -> Triple("cc.db","dictionary${File.separator}cc.db",dictDownloadPath.path+File.separator+"cc.db")
                        "汉语词典"  -> Triple("ec.db","dictionary${File.separator}ec.db",dictDownloadPath.path+File.separator+"ec.db")
                        else-> Triple("","","")
                    }
                    if(fileName.isNotEmpty()){
                        if (WRKotlinService.of(DictionaryService::class.java).isAssetsFileExists(fileName)) {//内置推荐词典
                            WRKotlinService.of(DictionaryService::class.java).copyFileFromAssets(ModuleContext.app.context,assetPath,outputPath)
                        }else{
                            WRLog.log(Log.ERROR,TAG,"loadDelay asset $outputPath not exist")
                        }
                    }
                    // Checks the output path after the copy attempt and logs an error if the file
                    // is still absent.
                    if((it.name == "汉语词典" || it.name=="汉语词典") && !File(outputPath).exists()){//检查升级词典在文件系统里是否存在
                        WRLog.log(Log.ERROR,TAG,"loadDelay after asset $outputPath not exist")
                    }
                }.doOnError { mWaiting.set(false)
                }.doOnCompleted { mWaiting.set(false) }
                .delaySubscription(5, TimeUnit.SECONDS)
    }

    /**
     * For example, a url whose file name is cc.zip maps to DICT_DOWNLOAD_PATH/cc.db.
     */
    fun getDictionaryPath(item:DictionaryItem): String {
        val name = Files.getName(item.url)
        // replace changes every occurrence of "zip", so zipdict.zip becomes dbdict.db.
        val dbName = name.replace("zip", "db")
        return DICT_DOWNLOAD_PATH + File.separator + dbName
    }
}

/*
 * Downloads missing font archives and unpacks them into the font manager's fonts directory. On
 * Wi-Fi only, checkLoadFont scans a fixed list of seven fonts. It schedules a staggered, timed
 * download for each font found neither in app assets nor on disk. Each timer calls loadFont.
 * loadFont starts a download unless one for the same URL is already running, and wraps the
 * caller's listener so an archive is unzipped before success is reported.
 */
package com.tencent.calvaza.reader.font;

import com.tencent.calvaza.downloader.DownloadListener;
import com.tencent.calvaza.downloader.DownloadTaskManager;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.WRLog;

import java.util.concurrent.TimeUnit;

import moai.core.utilities.ZipUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class FontsLoader{

    private static final String TAG = "FontsLoader";

    public static Observable<Boolean> checkLoadFont(){
        // Wi-Fi is checked when this method is called, not on subscription; off Wi-Fi the result
        // completes at once with no item.
        if(!NetworkUtil.INSTANCE.isWifiConnected()){
            return Observable.empty();
        }

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                Font[] fonts = {SiYuanSongTiBold.instance,FangZhengFangSong.instance,FangZhengYouSong.INSTANCE,
                        FangZhengJingLei.instance, HuaKangPianPianTi.instance, SiYuanSongTiSemiBold.instance, FangZhengZiJi.instance};
                // Staggers start times: the first missing font waits 6 s, the next 8 s, then 10 s;
                // fonts already present do not advance the delay.
                long delay = 6;
                for (final Font font : fonts) {
                    if (!font.localAssetsExists() && !font.getFile().exists()) {
                        FontsLoader.loadFontDelay(font.url(), delay, TimeUnit.SECONDS, null);
                        delay += 2;
                    }
                }
                // Completes right after scheduling, never emitting a value and never waiting for
                // the downloads.
                subscriber.onCompleted();
            }
        });
    }

    public static void loadFont(final String url, final DownloadListener listener){
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onStart(long id, String url) {
                if (null != listener){
                    listener.onStart(id, url);
                }
            }

            @Override
            public void onProgress(long id, String url, int percent, long downloadSize) {
                if (null != listener){
                    listener.onProgress(id, url, percent, downloadSize);
                }
            }

            @Override
            public void onSuccess(long id, String url, String savePath) {
                try {
                    // Extracts into the same directory each font's getFile looks in, so the caller
                    // hears of success only after the font file exists.
                    ZipUtil.unzip(savePath, FontTypeManager.getInstance().getFontsPath());
                    if (null != listener){
                        listener.onSuccess(id, url, savePath);
                    }
                }catch (Exception e){
                    if (null != listener){
                        listener.onFail(id, url, e.getMessage());
                    }
                    WRLog.assertLog(TAG, "unzip font error", e);
                }
            }

            @Override
            public void onAbort(long id, String url) {
                if (null != listener){
                    listener.onAbort(id, url);
                }
            }

            @Override
            public void onFail(long id, String url, String error) {
                if (null != listener){
                    listener.onFail(id, url, error);
                }
            }
        };
        // If this URL is already downloading, nothing starts and the given listener receives no
        // callbacks from this call.
        if (!DownloadTaskManager.getInstance().isDownLoading(url)){
            new DownloadTaskManager.Builder()
                    .setUrl(url)
                    .setDownloadListener(downloadListener)
                    .build().start();
        }
    }

    private static void loadFontDelay(final String url, long delay, TimeUnit timeUnit, final DownloadListener listener){
        // The timer subscription is not kept, so a scheduled download cannot be cancelled from
        // here.
        Observable.timer(delay, timeUnit).subscribeOn(WRSchedulers.background()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                FontsLoader.loadFont(url, listener);
            }
        });
    }

}

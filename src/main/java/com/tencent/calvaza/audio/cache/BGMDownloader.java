/*
 * Keeps a shared list of background-music (BGM) entries and downloads each entry's audio to the
 * local path that entry names, through one shared instance reached via instance(). The static
 * block first creates the BGM folder. When a feature value parses to a non-empty BGM array, its
 * entries replace the four built-in ones. downloadBGM passes a URL to the download task manager,
 * and on success copyFileToDestPath moves the temporary download to the BGM's local path.
 * isPrepared then reports readiness only by checking that this file exists, and prepareFirstOnWifi
 * applies the same logic to the first entry alone.
 */
package com.tencent.calvaza.audio.cache;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ai;
import com.google.common.d.m;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.recorder.BGM;
import com.tencent.calvaza.network.Networks;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.downloader.DownloadListener;
import com.tencent.calvaza.util.downloader.DownloadTaskManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import moai.feature.Features;

import rx.Observable;
import rx.functions.Func1;

public class BGMDownloader {
    private static final String TAG = "BGMDownloader";
    private static final String BGM_FOLDER = AudioUtils.getBGMDir();
    /**
     * Index 0 is read by getFirstBGM and prepareFirstOnWifi, and the static block swaps in parsed
     * entries only when there is at least one.
     */
    private static final List<BGM> sBGMs = ai.g(new BGM("轻柔", "https://media.example/bgm/bg_music_soft1.mp3", 1048576L), new BGM("热情", "https://media.example/bgm/bg_music_enthusiasm1.mp3", 1048676L), new BGM("优雅", "https://media.example/bgm/bg_music_grace1.mp3", 1048776L), new BGM("动感", "https://media.example/bgm/bg_music_innervation1.mp3", 1048876L));
    private static BGMDownloader sInstance;

    /**
     * Unsynchronized fast path; until an instance exists, calls go to the synchronized
     * createInstance, which checks again so that concurrent first callers share one object.
     */
    public static BGMDownloader instance() {
        if (sInstance == null) {
            return createInstance();
        }
        return sInstance;
    }

    static {
        File bgmFolder = new File(BGM_FOLDER);
        if (!bgmFolder.exists()) {
            bgmFolder.mkdirs();
        }
        // A feature config, when present, replaces the default BGM list
        String bgmFeature = (String) Features.get(FeatureBGM.class);
        if (bgmFeature != null) {
            // Any parse or replacement exception is swallowed and the static block carries on.
            try {
                List<BGM> featureBgms = JSON.parseArray(bgmFeature, BGM.class);
                // A null or empty parse result leaves the current list untouched.
                if (featureBgms != null && featureBgms.size() > 0) {
                    sBGMs.clear();
                    sBGMs.addAll(featureBgms);
                }
            } catch (Exception e) {
            }
        }
    }

    private static synchronized BGMDownloader createInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new BGMDownloader();
        return sInstance;
    }

    /**
     * Emits TRUE when the first BGM is already on disk or already downloading, or right after its
     * download is started on Wi-Fi; the download is not awaited. Without Wi-Fi it completes with
     * no item, so subscribers must handle that case. Nothing runs until subscription, which is
     * delayed by 5 ms.
     */
    public Observable<Boolean> prepareFirstOnWifi() {
        return Observable.just(sBGMs.get(0)).flatMap(new Func1<BGM, Observable<Boolean>>() {
            public Observable<Boolean> call(BGM firstBgm) {
                if (BGMDownloader.this.isPrepared(firstBgm) || DownloadTaskManager.getInstance().isDownLoading(firstBgm.getDownloadUrl())) {
                    return Observable.just(Boolean.TRUE);
                }
                if (Networks.isWifiConnected(WRApplicationContext.sharedInstance())) {
                    BGMDownloader.this.downloadBGM(firstBgm);
                    return Observable.just(Boolean.valueOf(true));
                }
                return Observable.empty();
            }
        }).delaySubscription(5, TimeUnit.MILLISECONDS);
    }

    public BGM getFirstBGM() {
        return sBGMs.get(0);
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null when none matches.
     */
    public BGM findBGM(int id) {
        for (BGM bgm : sBGMs) {
            if (bgm.getId() == id) {
                return bgm;
            }
        }
        return null;
    }

    /**
     * Returns the static list object itself, so every caller works on the same entries.
     */
    public List<BGM> getBGMList() {
        return sBGMs;
    }

    /**
     * Returns before the download ends; on success the file is moved into place, and on failure
     * only an error is logged.
     */
    public void downloadBGM(final BGM bgm) {
        new DownloadTaskManager.Builder().setUrl(bgm.getDownloadUrl()).setDownloadListener(new DownloadListener() {
            public void onStart(long downloadId, String url) {
            }

            public void onSuccess(long downloadId, String url, String file) {
                BGMDownloader.this.copyFileToDestPath(file, bgm);
            }

            public void onFail(long downloadId, String url, String errorInfo) {
                WRLog.log(6, BGMDownloader.TAG, "error on download bgm " + errorInfo);
            }

            public void onProgress(long downloadId, String url, int progress) {
            }

            public void onAbort(long downloadId, String url) {
            }
        }).download();
    }

    /**
     * Readiness is decided purely by whether a file exists at the BGM's local path.
     */
    public boolean isPrepared(BGM bgm) {
        return new File(bgm.getLocalPath()).exists();
    }

    /**
     * Returns true only when m.a finishes without an IOException. The finally block deletes the
     * source file whether or not that call succeeded. On FileNotFoundException the parent folder
     * of the local path is created, so that folder exists for a later attempt.
     */
    public boolean copyFileToDestPath(String fromPath, BGM bgm) {
        File orig = new File(fromPath);
        try {
            m.a(orig, new File(bgm.getLocalPath()));
            return true;
        } catch (IOException e) {
            WRLog.log(6, TAG, "IO error on download bgm", e);
            if (e instanceof FileNotFoundException) {
                generateBGMDir(bgm);
            }
            return false;
        } finally {
            if (orig.exists()) {
                orig.delete();
            }
        }
    }

    /**
     * getParentFile gives null for a path with no parent, and that case is skipped.
     */
    private void generateBGMDir(BGM bgm) {
        File bgmDir = new File(bgm.getLocalPath()).getParentFile();
        if (bgmDir != null && !bgmDir.exists()) {
            bgmDir.mkdirs();
        }
    }
}

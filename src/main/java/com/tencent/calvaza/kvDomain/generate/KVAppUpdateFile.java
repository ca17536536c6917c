/*
 * Keeps the state of an app-update file as nullable boxed fields on a KVAppUpdateFileDelegate
 * subclass, with the one-element key list "APPUpdate" returned by getCommonKeyList. Every field is
 * a wrapper type or String and none is set in the constructor, so each starts as null, and readers
 * must handle null for flags and numbers alike.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KVDomainClass
public final class KVAppUpdateFile extends KVAppUpdateFileDelegate {
    @Nullable
    private Boolean isFinished;
    @Nullable
    private Integer noticeInterval;
    @Nullable
    private String noticeTitle;
    @Nullable
    private Integer noticeType;
    @Nullable
    private String noticeWord;
    @Nullable
    private Long packageSize;
    @Nullable
    private String path;
    @Nullable
    private Long taskId;
    @Nullable
    private String url;
    @Nullable
    private Integer versionCode;
    @Nullable
    private String versionName;
    @NotNull
    private final List<Object> commonKeyList;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVAppUpdateFile() {
        super(); // needLogin keeps its default (true)
        // The key "APPUpdate" differs from the "app_update" key in KVAppUpdate, so the two classes
        // return different key lists.
        List<Object> mutableListOf = CollectionsKt.mutableListOf("APPUpdate");
        this.commonKeyList = mutableListOf;
    }
}

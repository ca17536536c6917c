/*
 * Holds app-update settings as plain fields on a KVAppUpdateDelegate subclass, and hands the
 * delegate the one-element key list "app_update" through getCommonKeyList. All state is set in the
 * constructor, and any field not assigned there starts at Java's default of 0, false or null.
 */
package com.tencent.calvaza.kvDomain.generate;

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KVDomainClass
public final class KVAppUpdate extends KVAppUpdateDelegate {
    @Nullable
    private String noticeTitle;
    @Nullable
    private String noticeWord;
    private int osVerEnd;
    private int osVerStart;
    private int productId;
    @Nullable
    private String updatePackageSize;
    private boolean updateSystem;
    @Nullable
    private String updateUrl;
    private int updateVersionCode;
    @Nullable
    private String updateVersionName;
    @NotNull
    private final List<Object> commonKeyList;
    private int noticeInterval;
    private int updateNoticeType;
    private int updateUrlType;

    @Override
    @NotNull
    protected List<Object> getCommonKeyList() {
        return this.commonKeyList;
    }

    public KVAppUpdate() {
        super(); // needLogin keeps its default (true)
        // The key list is built once and kept in a final field, so each getCommonKeyList call
        // returns the same mutable list object.
        List<Object> mutableListOf = CollectionsKt.mutableListOf("app_update");
        this.commonKeyList = mutableListOf;
        // noticeInterval starts at 86400 and updateNoticeType and updateUrlType start at -1, so a
        // new object holds these values rather than 0.
        this.noticeInterval = 86400;
        this.updateNoticeType = -1;
        this.updateUrlType = -1;
    }
}

/*
 * Lets batch-request callers receive one merged result list. The default three-list onSuccess
 * copies the cache results and then the network results into a new list and forwards it to the
 * single-list onSuccess, so implementers only need to write that one method.
 */
package com.tencent.rdelivery.listener;

import com.tencent.rdelivery.data.RDeliveryData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 批量获取 结果监听器
 */
public interface BatchReqResultListener extends ReqResultListener {

    /**
     * 成功时回调合并后的配置
     *
     * @param networkResponseList 合并后的配置
     */
    void onSuccess(List<RDeliveryData> networkResponseList);

    /**
     * 此方法已经有默认实现，不需要override
     * <p>
     * 将前两个列表合并后转发到 {@link #onSuccess(List)}，第三个列表不使用
     *
     * @see #onSuccess(List)
     */
    @Override
    default void onSuccess(@NotNull List<RDeliveryData> cacheList,
                           @NotNull List<RDeliveryData> networkResponseList,
                           @NotNull List<RDeliveryData> localFoundList) {
        // A fresh list is built on each call, so the caller's lists are left unmodified. Cache
        // entries come before network entries, and any entry present in both lists appears twice.
        List<RDeliveryData> resourcesDataList = new ArrayList<>();
        resourcesDataList.addAll(cacheList);
        resourcesDataList.addAll(networkResponseList);
        this.onSuccess(resourcesDataList);
    }
}

/*
 * Gives multi-key requests one combined result list. The inherited three-list callback is given a
 * default that joins the cache and network lists in that order and passes the result to the
 * single-list onSuccess, which is the only success method implementers must provide.
 */
package com.tencent.rdelivery.listener;

import com.tencent.rdelivery.data.RDeliveryData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 多个 key 请求的结果监听器
 */
public interface MultiKeysReqResultListener extends ReqResultListener {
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
        // The merge goes into a new list, so the passed-in lists stay unchanged. Order is cache
        // first, then network, and duplicates between the two are not removed.
        List<RDeliveryData> resourcesDataList = new ArrayList<>();
        resourcesDataList.addAll(cacheList);
        resourcesDataList.addAll(networkResponseList);
        this.onSuccess(resourcesDataList);
    }
}

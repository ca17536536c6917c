package com.tencent.calvaza.review.action;

import android.view.View;

/**
 * The view that a like action disables while its request runs; null (the default) when there is
 * none. Kotlin callers read it as {@code likeView}; implementers override {@code getLikeView()}.
 */
public interface GetLikeViewAction {
    default View getLikeView() {
        return null;
    }
}

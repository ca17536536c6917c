/*
 * Specialises TransformLifeDelay for ObservableResult streams. Only LOCAL_SUCCESS and
 * NETWORK_SUCCESS results are held back while an animation runs. Null results and other result
 * types pass straight through to the subscriber.
 */
package com.tencent.calvaza.ui.renderkit;

import moai.fragment.base.LifeDetection;
import moai.rx.ObservableResult;

import rx.subjects.PublishSubject;

public class RenderTransformer<T> extends TransformLifeDelay<ObservableResult<T>> {
    private static final String TAG = "RenderTransformer";

    public RenderTransformer(LifeDetection lifeDetection, PublishSubject<Boolean> subject) {
        super(lifeDetection, subject);
    }

    @Override
    protected boolean shouldCache(ObservableResult<T> result) {
        return result != null && (result.getType() == ObservableResult.ResultType.LOCAL_SUCCESS
                || result.getType() == ObservableResult.ResultType.NETWORK_SUCCESS);
    }
}

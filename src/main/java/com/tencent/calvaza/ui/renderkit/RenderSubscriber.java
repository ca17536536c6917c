/*
 * Subscriber that turns an ObservableResult stream into RenderListener calls. onNext renders
 * successes, records the latest data, and shows loading or errors. onCompleted and onError cancel
 * loading, then use the recorded data to choose between the empty, error or normal view.
 * Subclasses override the predicates to change these choices, and the two receive hooks to react
 * to data and errors.
 */
package com.tencent.calvaza.ui.renderkit;

import android.util.Log;

import com.tencent.calvaza.util.Toasts;

import d.a.a.a.a;

import moai.rx.ObservableResult;

import rx.Subscriber;

public abstract class RenderSubscriber<T> extends Subscriber<ObservableResult<T>> {
  private final static String TAG = "RenderSubscriber";

  private RenderListener<? super T> mRenderListener = null;
  /**
   * Holds the last result from a success case; it stays null until one arrives, and a null result
   * sets it back to null, which makes the empty and error views eligible again.
   */
  private T mData = null;

  public RenderSubscriber(){
  }

  public void setRenderListener(RenderListener<? super T> listener) {
    mRenderListener = listener;
  }

  /** The getter of renderListener, so Kotlin callers can assign it as a property. */
  public RenderListener<? super T> getRenderListener() {
    return mRenderListener;
  }

  public boolean isNeedLoading () {
    return true;
  }

  public boolean isRenderNeed(T data) {
    return true;
  }

  public boolean isNeedRenderEmpty () {
    return mData == null;
  }

  /**
   * Shares the empty rule by default, so an error view appears only when no data has been
   * recorded.
   */
  public boolean isNeedRenderError() {
    return isNeedRenderEmpty();
  }

  @Override
  public void onCompleted() {
    if (mRenderListener != null) {
      if (mRenderListener.isLoading()) {
        mRenderListener.cancelLoading();
      }
      if (isNeedRenderEmpty()) {
        mRenderListener.renderEmptyView();
      } else {
        mRenderListener.hideEmptyView();
      }
    }
  }

  @Override
  public void onError(Throwable throwable) {
    Log.e(TAG, "render onError", throwable);
    if (mRenderListener != null) {
      if (mRenderListener.isLoading()) {
        mRenderListener.cancelLoading();
      }
      if (isNeedRenderError()) {
        mRenderListener.renderErrorView(throwable);
      }
    }
    onErrorReceive(throwable);
  }

  @Override
  public void onNext(ObservableResult<T> result) {
    // Without a listener the result is dropped entirely: mData is not updated and onDataReceive is
    // not called.
    if (mRenderListener == null || result == null) {
      return;
    }
    a.b("receive object in render, [from:]")
            .append(result.getType())
            .append(",[thread:]")
            .append(Thread.currentThread().getName())
            .toString();
    switch (result.getType()) {
      case LOCAL_SUCCESS:
      case NETWORK_SUCCESS:
        T data = result.getResult();
        if (isRenderNeed(data)) {
          mRenderListener.render(data);
        }
        if (mRenderListener.isLoading()) {
          mRenderListener.cancelLoading();
        }
        mData = data;
        onDataReceive(result);
        return;
      case NETWORK_LOADING:
        if (isNeedLoading()) {
          mRenderListener.showLoading();
        }
        return;
      case NETWORK_OFFLINE:
        Toasts.INSTANCE.s("网络异常");
        return;
      case NETWORK_ERROR:
        // Routes through this class's onError, so logging, the error view rule and onErrorReceive
        // apply as they do for a stream error.
        onError(result.getException());
        return;
      default:
        break;
    }
  }

  /**
   * 数据返回
   *
   * @param result 返回的数据结果封装类
   */
  public void onDataReceive(ObservableResult<T> result) {}

  /**
   * 错误信息返回
   *
   * @param e 错误
   */
  public void onErrorReceive(Throwable e) {}
}

/*
 * Callbacks a RenderSubscriber uses to show data, errors, the empty state and loading.
 */
package com.tencent.calvaza.ui.renderkit;

public interface RenderListener<T> {

  void render(T result);

  void renderErrorView(Throwable exception);

  void renderEmptyView();

  void hideEmptyView();

  boolean isLoading();

  void showLoading();

  void cancelLoading();
}

/*
 * Receives each zoom animation step with its percent and offsets, then completion.
 */
package com.tencent.calvaza.ui.imageview;

public interface ZoomAnimationListener {

  void onComplete();
  void onZoom(float percent, float offsetX, float offsetY);

}

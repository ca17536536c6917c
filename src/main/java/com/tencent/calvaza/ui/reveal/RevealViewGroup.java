/*
 * Marks a container whose children can run reveal animations through its manager.
 */
package com.tencent.calvaza.ui.reveal;

public interface RevealViewGroup {
    public ViewRevealManager getViewRevealManager();
}

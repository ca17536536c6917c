package com.tencent.calvaza.media.view;

/**
 * Implemented by an image-viewing screen whose top and bottom bars the image pager shows or hides
 * (e.g. on a tap on the picture).
 */
public interface ToolbarAnimAction {
    void setVisibilityOfBar();
}

package com.tencent.calvaza.home.storyFeed.view;

import android.view.View;

/**
 * A part of the story detail page that wants to know when it scrolls into or out of sight (to
 * report an exposure once). The page checks getView()'s rectangle on scroll, keeps the state
 * through setVisible/isVisible, and calls notifyVisible/notifyInvisible when it changes.
 * Java, so that Kotlin callers may use it both as getters (view, isVisible) and as functions.
 */
public interface VisibleCheckView {
    void setVisible(boolean isVisible);

    boolean isVisible();

    View getView();

    void notifyVisible();

    void notifyInvisible();
}

package com.tencent.calvaza.push;

import moai.core.watcher.Watchers;

/**
 * Per the config, events may be dropped under backpressure.
 */
@Watchers.Config(backpressureDrop = true, once = true, subject = Watchers.Subjects.BEHAVIOR)
public interface PushWatcher extends Watchers.Watcher {

    /**
     * Receives the scheme URL of a push.
     */
    void pushScheme(String schemeUrl);

    /**
     * The other pushes a notification can open (the screens handle them; a watcher that shows
     * none of them keeps these no-ops).
     */
    default void pushDiscover() {
    }

    default void pushUpdateBook(String bookId) {
    }

    default void pushCollageCard(String collageId) {
    }

    default void pushStoryFeed(String storyIds, int showReadFlag, String method, int count) {
    }

    default void pushMessage(String reviewId, String listId, int listType, String notifyText,
                             String routeToShelfParams, String headPortrait, int messageType,
                             boolean isVid, int hasRead, int playType) {
    }

}

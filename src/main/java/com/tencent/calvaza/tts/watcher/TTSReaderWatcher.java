/*
 * Declares one watcher callback, configured through Watchers flags, that passes a book id, a
 * chapter index and a position.
 */
package com.tencent.calvaza.tts.watcher;

import moai.core.watcher.Watchers;

@Watchers.Config(backpressureDrop = true, once = true, subject = Watchers.Subjects.BEHAVIOR)
public interface TTSReaderWatcher extends Watchers.Watcher {
    void ttsTurnToPos(String bookId, int chapterIndex, int position);

}

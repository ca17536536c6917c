/*
 * Contract for receiving review requests raised by ReviewPlugin. Its Watchers configuration
 * enables backpressureDrop.
 */
package com.tencent.calvaza.reader.plugin.review;

import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.parser.css.CSS;

import moai.core.watcher.Watchers;

@Watchers.Config(backpressureDrop = true)
public interface ReviewPluginWatcher extends Watchers.Watcher {
    void addReview(PageView pageView, int chapterUid, String selectedText, int selectionStart,
                   int selectionEnd, boolean saveData, CSS.WrTranslate wrTranslate);
}

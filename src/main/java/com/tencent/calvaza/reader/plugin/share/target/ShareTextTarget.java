/*
 * Contract for a destination that shares a selected clip from a page view and names itself through
 * a string resource.
 */
package com.tencent.calvaza.reader.plugin.share.target;

import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.touch.SelectionClip;

public interface ShareTextTarget {
    void doShare(final SelectionClip clip, final PageView pageView);

    int titleResId();
}

/*
 * Treats URL ranges in the current chapter as tappable links: getRange asks the action handler for
 * every URL range of the chapter, and action opens the tapped text through gotoUrl.
 */
package com.tencent.calvaza.reader.container.touch;

import com.tencent.calvaza.reader.container.pageview.PageView;

public class UrlTouch extends LinkTouch {
    public UrlTouch(PageView pageView) {
        super(pageView);
    }

    @Override
    int[] getRange() {
        return mActionHandler.getAllUrl(getChapterUid());
    }

    @Override
    void action(String position) {
        // 自动补全http
        if (!position.startsWith("http://") && !position.startsWith("https://")) {
            position = "http://" + position;
        }
        mActionHandler.gotoUrl(position);
    }
}

/*
 * Link touch for e-mail addresses: the tappable ranges come from the action handler's address
 * positions in the current chapter, and a tapped address goes to gotoMail.
 */
package com.tencent.calvaza.reader.container.touch;

import com.tencent.calvaza.reader.container.pageview.PageView;

public class MailTouch extends LinkTouch {

    public MailTouch(PageView sourceView) {
        super(sourceView);
    }

    @Override
    void action(String content) {
        mActionHandler.gotoMail(content);
    }

    @Override
    int[] getRange() {
        return mActionHandler.getAllEmail(getChapterUid());
    }

}

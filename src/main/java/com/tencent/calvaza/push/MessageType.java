/*
 * Maps each push sub-message kind to three things: its PushSubMessage class, the name of the
 * PushMessage field it fills, and an index. assignFromPushText builds the sub-message from raw
 * text and assigns it to that field by name through PushMessage.safeAssign. It then passes the
 * index to setMask. For sub-messages that extend BaseSubMessage, it also copies the shared x, vid
 * and story-tab values onto the PushMessage.
 */
package com.tencent.calvaza.push;

import com.google.common.base.Strings;
import com.tencent.calvaza.push.message.APS;
import com.tencent.calvaza.push.message.AccountMessage;
import com.tencent.calvaza.push.message.AlertMessage;
import com.tencent.calvaza.push.message.AppUpgradeMessage;
import com.tencent.calvaza.push.message.BadgeMessage;
import com.tencent.calvaza.push.message.BaseSubMessage;
import com.tencent.calvaza.push.message.BeaconMessage;
import com.tencent.calvaza.push.message.ChatMessage;
import com.tencent.calvaza.push.message.CollageMessage;
import com.tencent.calvaza.push.message.DiscoveryMessage;
import com.tencent.calvaza.push.message.ExchangeMessage;
import com.tencent.calvaza.push.message.FeatureMessage;
import com.tencent.calvaza.push.message.FollowMessage;
import com.tencent.calvaza.push.message.InstallPackageMessage;
import com.tencent.calvaza.push.message.LikeReadRankMessage;
import com.tencent.calvaza.push.message.LockMessage;
import com.tencent.calvaza.push.message.MoneyBackMessage;
import com.tencent.calvaza.push.message.NewbookMessage;
import com.tencent.calvaza.push.message.PullLogMessge;
import com.tencent.calvaza.push.message.PushSubMessage;
import com.tencent.calvaza.push.message.RecBookForSendMessage;
import com.tencent.calvaza.push.message.ReviewMessage;
import com.tencent.calvaza.push.message.SchemeMessage;
import com.tencent.calvaza.push.message.StoryDetailMessage;
import com.tencent.calvaza.push.message.StrangerMsg;
import com.tencent.calvaza.push.message.UpbookMessage;

public enum MessageType {
    /**
     * Declaration order does not follow index order, and some numbers are skipped. For example, 6,
     * 7, 23 and 26 belong to no constant.
     */
    Aps(APS.class, "aps", 0),
    Account(AccountMessage.class, "account", 1),
    UpBook(UpbookMessage.class, "upbook", 2),
    Discover(DiscoveryMessage.class, "disc", 3),
    Message(AlertMessage.class, "message", 4),
    StrangerMsg(StrangerMsg.class, "strangerMsg", 5),
    LikeReadRank(LikeReadRankMessage.class,"likeranklist",8),
    MoneyBack(MoneyBackMessage.class, "moneyback", 9),
    Review(ReviewMessage.class, "review", 10),
    Scheme(SchemeMessage.class, "scheme", 11),
    PullLog(PullLogMessge.class, "pullLog", 12),
    NewBook(NewbookMessage.class, "newbook", 13),
    UpgradeApp(AppUpgradeMessage.class, "upgrade", 14),
    Follow(FollowMessage.class, "follow", 15),
    Exchange(ExchangeMessage.class, "exchange", 16),
    Chat(ChatMessage.class, "chat", 17),
    Feature(FeatureMessage.class,"feature",18),
    RecBookForSend(RecBookForSendMessage.class,"recbookForSend",19),
    Beacon(BeaconMessage.class, "beacon", 20),
    InstallPackage(InstallPackageMessage.class, "install", 21),
    Lock(LockMessage.class, "lock", 24),
    BadgeMsg(BadgeMessage.class, "dmsg", 25),
    Storyfeed(StoryDetailMessage.class, "storyfeed", 27),
    // A collage card push (PushMessage.getCollageCard); 22 is the first unused index.
    CollageCard(CollageMessage.class, "collageCard", 22);

    private static final String TAG = "MessageType";

    /**
     * This is the name given to PushMessage.safeAssign to find the field that receives the
     * sub-message.
     */
    private final String fieldName;
    private final Class<? extends PushSubMessage> messageClass;
    /**
     * This is the value passed to PushMessage.setMask once a sub-message has been assigned.
     */
    private final int index;

    private MessageType(Class<? extends PushSubMessage> messageClass, String fieldName, int index) {
        this.messageClass = messageClass;
        this.fieldName = fieldName;
        this.index = index;
    }

    /**
     * A null or empty value leaves the PushMessage untouched, including its mask.
     */
    public void assignFromPushText(PushMessage pushMessage, String value) {
        try {
            if (Strings.isNullOrEmpty(value)) {
                return;
            }
            // newInstance needs an accessible no-argument constructor on the message class. If it
            // fails, the catch blocks below skip the whole assignment.
            PushSubMessage subMessage = this.messageClass.newInstance();
            subMessage.filledWith(value);
            PushMessage.safeAssign(this.fieldName, pushMessage, subMessage);
            // The mask is set only after filledWith and safeAssign have returned without throwing.
            pushMessage.setMask(getIndex());

            // When several types are assigned to one PushMessage, each BaseSubMessage overwrites
            // x, vid and the story-tab flag, so the last one assigned wins.
            if (subMessage instanceof BaseSubMessage) {
                pushMessage.setPushX(((BaseSubMessage) subMessage).x);
                pushMessage.setVid(((BaseSubMessage) subMessage).vid);
                pushMessage.setShouldSelectStoryTab(((BaseSubMessage) subMessage).shouldSelectStoryTab);
            }
        } catch (InstantiationException e) {
            //ignore
        } catch (IllegalAccessException e) {
            //ignore
        } catch (IllegalArgumentException e) {
            //ignore
        }
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public int getIndex() {
        return this.index;
    }

    public Class<? extends PushSubMessage> getMessageClass() {
        return this.messageClass;
    }
}

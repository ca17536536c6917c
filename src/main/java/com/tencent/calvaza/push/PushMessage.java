/*
 * Model of a push payload as fastjson parses it. It has one slot per kind of sub-message, plus the
 * raw media url, vid, pushX and seq. Most sub-message setters take the raw JSON text of their key
 * and pass it to the matching MessageType constant's assignFromPushText. safeAssign and safeGet
 * reach the private fields by name through reflection. A BitSet mask records which kinds are
 * present, and getType turns it into one MessageType. parse also copies the top-level media url
 * into the aps part once the whole object is filled.
 */
package com.tencent.calvaza.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.calvaza.push.message.APS;
import com.tencent.calvaza.push.message.AccountMessage;
import com.tencent.calvaza.push.message.AlertMessage;
import com.tencent.calvaza.push.message.AppUpgradeMessage;
import com.tencent.calvaza.push.message.BadgeMessage;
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
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;

import java.lang.reflect.Field;
import java.util.BitSet;

public class PushMessage {
    /**
     * Only the initial size of the BitSet; set indices above it still work because a BitSet grows.
     */
    private static final int MASK_SIZE = 64;
    private static final String TAG = "PushMessage";
    /**
     * Bits are MessageType indices set by the setters; getType reads the lowest set bit from index
     * 1 upward.
     */
    private BitSet mask = new BitSet(MASK_SIZE);
    private String media_url;
    private String vid;
    private APS aps;
    private AlertMessage message;
    private LockMessage lock;
    private DiscoveryMessage disc;
    private AccountMessage account;
    private FollowMessage follow;
    private BadgeMessage dmsg;
    private UpbookMessage upbook;
    private ChatMessage chat;
    private LikeReadRankMessage likeranklist;
    private ReviewMessage review;
    private PullLogMessge pullLog;
    private StoryDetailMessage storyfeed;
    private NewbookMessage newbook;
    private FeatureMessage feature;
    private MoneyBackMessage moneyback;
    private ExchangeMessage exchange;
    private SchemeMessage scheme;
    private StrangerMsg strangerMsg;
    private RecBookForSendMessage recbookForSend;
    private InstallPackageMessage install;
    private BeaconMessage beacon;
    private CollageMessage collageCard;
    private long pushX;
    private int seq;
    private AppUpgradeMessage upgrade;
    private int shouldSelectStoryTab;

    /**
     * Becomes true whenever setReview runs and is not cleared anywhere in this class.
     */
    private boolean isDelayBadge = false;

    /**
     * media-url is copied into aps only after the whole object is parsed, so it does not matter
     * which of the two keys comes first in the JSON. Any parse exception is logged and turns into
     * a null result.
     */
    public static PushMessage parse(String notify) {
        try {
            final PushMessage pushMessage = JSON.parseObject(notify, PushMessage.class);
            if (pushMessage != null && pushMessage.getAps() != null) {
                pushMessage.getAps().setMedia_url(pushMessage.getMedia_url());
            }
            return pushMessage;
        } catch (Exception e) {
            WRLog.assertLog(TAG, "parse push json failed: " + notify, e);
        }
        return null;
    }

    /**
     * The annotation maps the JSON key "pulllog" onto the differently cased field pullLog.
     */
    @JSONField(name = "pulllog")
    public PullLogMessge getPulllog() {
        return pullLog;
    }

    @JSONField(name = "pulllog")
    public void setPulllog(String pulllog) {
        MessageType.PullLog.assignFromPushText(this, pulllog);
    }

    public LockMessage getLock() {
        return lock;
    }

    public void setLock(String lock) {
        MessageType.Lock.assignFromPushText(this, lock);
    }

    public AlertMessage getMessage() {
        return message;
    }

    public void setMessage(String message) {
        MessageType.Message.assignFromPushText(this, message);
    }

    /**
     * The JSON key "dmsg" is routed through this setter, whose name differs from the key.
     */
    @JSONField(name = "dmsg")
    public void setBadgeMsg(String badge){
        MessageType.BadgeMsg.assignFromPushText(this, badge);
    }

    @JSONField(name = "upgrade")
    public AppUpgradeMessage getUpgrade() {
        return upgrade;
    }

    /**
     * Unlike the text-based setters, this one receives an already parsed object. A null value is
     * ignored. Otherwise it marks the UpgradeApp bit and copies the upgrade's pushX, overwriting
     * any pushX set before it.
     */
    @JSONField(name="upgrade")
    public void setUpgrade(AppUpgradeMessage upgrade) {
        if (upgrade == null) return;
        mask.set(MessageType.UpgradeApp.getIndex());
        this.pushX = upgrade.getPushX();
        this.upgrade = upgrade;
    }

    public BadgeMessage getBadgeMsg() {
        return dmsg;
    }

    public UpbookMessage getUpbook() {
        return upbook;
    }

    public void setUpbook(String upbook) {
        MessageType.UpBook.assignFromPushText(this, upbook);
    }

    public void setChat(String chat) {
        MessageType.Chat.assignFromPushText(this, chat);
    }

    public ChatMessage getChat() {
        return chat;
    }

    @JSONField(name = "review")
    public ReviewMessage getReview() {
        return review;
    }

    /**
     * The delay-badge flag is set after the assignment, whatever text arrived.
     */
    @JSONField(name = "review")
    public void setReview(String s) {
        MessageType.Review.assignFromPushText(this, s);
        isDelayBadge = true;
    }

    @JSONField(name = "likeranklist")
    public void setLikeranklist(String likeranklist) {
        MessageType.LikeReadRank.assignFromPushText(this, likeranklist);
    }

    @JSONField(name = "likeranklist")
    public LikeReadRankMessage getLikeranklist() {
        return likeranklist;
    }

    public void setStoryfeed(String storyfeed) {
        MessageType.Storyfeed.assignFromPushText(this, storyfeed);
    }

    @JSONField(name = "newbook")
    public void setNewbook(String s) {
        MessageType.NewBook.assignFromPushText(this, s);
    }

    @JSONField(name = "feature")
    public void setFeature(String s) {
        MessageType.Feature.assignFromPushText(this, s);
    }

    @JSONField(name = "feature")
    public FeatureMessage getFeature() {
        return feature;
    }

    @JSONField(name = "newbook")
    public NewbookMessage getNewbook() {
        return newbook;
    }

    @JSONField(name = "moneyback")
    public void setMoneyback(String moneyback) {
        MessageType.MoneyBack.assignFromPushText(this, moneyback);
    }

    @JSONField(name = "moneyback")
    public MoneyBackMessage getMoneyback() {
        return moneyback;
    }

    public void setExchange(String exchange) {
        MessageType.Exchange.assignFromPushText(this, exchange);
    }

    public ExchangeMessage getExchange() {
        return exchange;
    }

    /**
     * The hyphenated JSON key cannot be a Java name, so the annotation binds it here.
     */
    @JSONField(name = "media-url")
    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setAccount(String account) {
        MessageType.Account.assignFromPushText(this, account);
    }

    public AccountMessage getAccount() {
        return account;
    }

    public void setFollow(String follow) {
        MessageType.Follow.assignFromPushText(this, follow);
    }

    public FollowMessage getFollow() {
        return follow;
    }

    @JSONField(name = "strangermsg")
    public void setStrangerMsg(String msg) {
        MessageType.StrangerMsg.assignFromPushText(this, msg);
    }

    public void setInstall(String install) {
        MessageType.InstallPackage.assignFromPushText(this, install);
    }

    @JSONField(name = "strangermsg")
    public StrangerMsg getStrangerMsg() {
        return strangerMsg;
    }


    public InstallPackageMessage getInstall() {
        return install;
    }

    public void setRecbookForSend(String recbookForSend) {
        MessageType.RecBookForSend.assignFromPushText(this, recbookForSend);
    }

    public RecBookForSendMessage getRecbookForSend() {
        return recbookForSend;
    }

    public void setBeacon(String beacon) {
        MessageType.Beacon.assignFromPushText(this, beacon);
    }

    public BeaconMessage getBeacon() {
        return beacon;
    }

    public void setCollageCard(String collageCard) {
        MessageType.CollageCard.assignFromPushText(this, collageCard);
    }

    public CollageMessage getCollageCard() {
        return collageCard;
    }

    public long getPushX() {
        return pushX;
    }

    public void setPushX(long pushX) {
        this.pushX = pushX;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setDisc(String disc) {
        MessageType.Discover.assignFromPushText(this, disc);
    }

    public DiscoveryMessage getDisc() {
        return disc;
    }

    @JSONField(name = "media-url")
    public String getMedia_url() {
        return media_url;
    }

    public APS getAps() {
        return aps;
    }

    /**
     * The first non-null aps wins and later calls are ignored. Combined with setAps_145, which
     * always overwrites, the aps_145 value wins in either key order when both are present.
     */
    public void setAps(APS aps) {
        if (aps == null) return;
        if (this.aps != null) return;
        mask.set(MessageType.Aps.getIndex());
        this.aps = aps;
    }

    /**
     * Overwrites any aps already set and marks the Aps bit, even if it was set before.
     */
    public void setAps_145(APS aps) {
        if (aps == null) return;
        mask.set(MessageType.Aps.getIndex());
        this.aps = aps;
    }

    public StoryDetailMessage getStoryfeed() {
        return storyfeed;
    }

    @JSONField(name = "scheme")
    public void setScheme(String scheme) {
        MessageType.Scheme.assignFromPushText(this, scheme);
    }

    @JSONField(name = "scheme")
    public SchemeMessage getScheme() {
        return scheme;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setShouldSelectStoryTab(int shouldSelectStoryTab) {
        this.shouldSelectStoryTab = shouldSelectStoryTab;
    }

    public int getShouldSelectStoryTab() {
        return shouldSelectStoryTab;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * Returns the live BitSet, so changes made by the caller affect getType.
     */
    public final BitSet getMask() {
        return mask;
    }

    /**
     * Marks a type as present without filling its field.
     */
    public final void setMask(int index) {
        mask.set(index);
    }

    /**
     * Looks the field up by the name the type supplies. A name with no matching field, or a failed
     * access, yields null.
     */
    public PushSubMessage getField(MessageType type) {
        return safeGet(type.getFieldName(), this);
    }

    private static PushSubMessage safeGet(String filedName, PushMessage msg) {
        PushSubMessage message = null;
        try {
            Field field = PushMessage.class.getDeclaredField(filedName);
            field.setAccessible(true);
            message = (PushSubMessage) field.get(msg);
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException ignored) {
        }

        return message;
    }

    /**
     * A missing field and an access failure are each sent to error tracking with their own code.
     * In both cases the message is left unchanged.
     */
    public static void safeAssign(String filedName, PushMessage msg, PushSubMessage value) {
        try {
            Field field = PushMessage.class.getDeclaredField(filedName);
            field.setAccessible(true);
            field.set(msg, value);
        } catch (NoSuchFieldException e) {
            OsslogCollect.logErrorTracking("push_parse_", 10005, e.toString(), "");
        } catch (IllegalAccessException e) {
            OsslogCollect.logErrorTracking("push_parse_", 10006, e.toString(), "");
        }
    }

    /**
     * Takes the lowest set bit at index 1 or above and returns the constant whose getIndex equals
     * it, so the lowest present index wins. For example, bits {0, 3, 7} give the type with index
     * 3. No bit at 1 or above, an index not below the number of constants, or no matching constant
     * all yield Aps.
     */
    public MessageType getType() {
        // Starting at 1 means bit 0 never decides the type.
        int index = mask.nextSetBit(1);
        MessageType[] types = MessageType.values();
        if (index < 0 || index >= types.length) {
            return MessageType.Aps;
        }
        for (MessageType type : types) {
            if (type.getIndex() == index) return type;
        }
        return MessageType.Aps;
    }

    public boolean isDelayBadge() {
        return isDelayBadge;
    }
}

/*
 * A member card bound to fastjson: it extends MemberCard with display helpers and the group-buy
 * ("collage") fields the server sends with a card. The constructor sets promoPrice to -1, so
 * hasPromoDiscountPrice stays false until a real promo price is set. getDesc builds the per-month
 * price text, and the isCollage* checks compare state with the private state constants, plus
 * collageId for the expired case. The setters store values as given, with no checks.
 */
package com.tencent.calvaza.membership.fragment;

import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.calvaza.model.domain.MemberCard;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.util.WRUIUtil;

import d.c.b.a.m;

import java.util.List;

public class MemberShipCard extends MemberCard {
    /**
     * Group states the isCollage* checks compare state against; only the in-progress code is
     * public.
     */
    private static final int COLLAGE_CART_STATE_EXPIRED = 0;
    public static final int COLLAGE_CART_STATE_ING = 1;
    private static final int COLLAGE_CART_STATE_SUCCESS = 2;
    private static final int MEMBER_CARD_NORMAL = 0;
    private static final int MEMBER_CARD_SERIES = 1;
    private long remainedExpiredTime;

    public MemberShipCard() {
        // -1 marks a card without a promo price
        setPromoPrice(-1);
    }

    /**
     * Builds the monthly price with WRUIUtil.regularizePriceShort and the 元/月 suffix. A per-month
     * price of zero or below gives an empty string, so nothing is shown.
     */
    public String getDesc() {
        if (getPricePerMonth() > 0) {
            return String.format("%s元/月", new Object[]{WRUIUtil.regularizePriceShort(getPricePerMonth())});
        }
        return "";
    }

    /**
     * Ties the inherited auto-renew flag, which MemberCard stores, to the JSON key isAutoRenewable
     * for both parsing and writing.
     */
    @JSONField(name = "isAutoRenewable")
    public int getIsAutoRenewable() {
        return super.getIsAutoRenewable();
    }

    @JSONField(name = "isAutoRenewable")
    public void setIsAutoRenewable(int isAutoRenewable) {
        super.setIsAutoRenewable(isAutoRenewable);
    }

    /**
     * Same binding for the limited-time flag, under the key isLimitedTime.
     */
    @JSONField(name = "isLimitedTime")
    public int getIsLimitedTime() {
        return super.getIsLimitedTime();
    }

    @JSONField(name = "isLimitedTime")
    public void setIsLimitedTime(int isLimitedTime) {
        super.setIsLimitedTime(isLimitedTime);
    }

    /**
     * A one-off single-month card: not auto-renewing (0) and exactly one month. An auto-renewing
     * monthly card gives false.
     */
    public boolean isOneMonthCard() {
        return getIsAutoRenewable() == 0 && getMonths() == 1;
    }

    /**
     * False whenever promoPrice is negative, as with the -1 the constructor sets. Otherwise the
     * result turns on m.a applied to the promo label.
     */
    public boolean hasPromoDiscountPrice() {
        return (getPromoPrice() < 0 || m.a(getPromoLabel())) ? false : true;
    }

    /**
     * Only the value 1 counts as auto-renewing; isOneMonthCard tests for 0, so any other code fits
     * neither.
     */
    public boolean isAutoSeriesCard() {
        return getIsAutoRenewable() == 1;
    }

    /**
     * Log text covering the product, price and promo fields only; the group-buy fields are left
     * out.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("productId=");
        stringBuilder.append(getProductId());
        stringBuilder.append("; price=");
        stringBuilder.append(getPrice());
        stringBuilder.append("; promoLabel=");
        stringBuilder.append(getPromoLabel());
        stringBuilder.append("; promoPrice=");
        stringBuilder.append(getPromoPrice());
        stringBuilder.append("; promoProductId=");
        stringBuilder.append(getPromoProductId());
        return stringBuilder.toString();
    }

    /*
     * Group buying ("collage"): the server sends these with a card that can be bought together.
     * canCollage 1 means the card offers it; state is one of COLLAGE_CART_STATE_*; collageRule is
     * how many people make a group, collageLifeCycle how many minutes a group stays open.
     */
    private int canCollage;
    private int collagePrice;
    private int collageRule;
    private int collageLifeCycle;
    private int state;
    private String collageId;
    private long collageExpiredTime;
    private int lackPerson;
    private List<User> members;
    /** The picture of the card shown behind a group-buy offer. */
    private String coverUrl;

    /**
     * Only canCollage equal to 1 offers group buying; 0 or any other code does not.
     */
    public boolean canBuyCollage() {
        return canCollage == 1;
    }

    /** A group of this card is open and waiting for people. */
    public boolean isCollageing() {
        return state == COLLAGE_CART_STATE_ING;
    }

    public boolean isCollageSuccess() {
        return state == COLLAGE_CART_STATE_SUCCESS;
    }

    /** A group was opened (it has an id) and ran out of time before it filled. */
    public boolean isCollageExpired() {
        // state defaults to 0, which is also the expired code. Requiring a non-empty collageId
        // keeps a card that never had a group from reading as expired.
        return state == COLLAGE_CART_STATE_EXPIRED && collageId != null && !collageId.isEmpty();
    }

    public int getCanCollage() {
        return canCollage;
    }

    public void setCanCollage(int canCollage) {
        this.canCollage = canCollage;
    }

    public int getCollagePrice() {
        return collagePrice;
    }

    public void setCollagePrice(int collagePrice) {
        this.collagePrice = collagePrice;
    }

    public int getCollageRule() {
        return collageRule;
    }

    public void setCollageRule(int collageRule) {
        this.collageRule = collageRule;
    }

    public int getCollageLifeCycle() {
        return collageLifeCycle;
    }

    public void setCollageLifeCycle(int collageLifeCycle) {
        this.collageLifeCycle = collageLifeCycle;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCollageId() {
        return collageId;
    }

    public void setCollageId(String collageId) {
        this.collageId = collageId;
    }

    public long getCollageExpiredTime() {
        return collageExpiredTime;
    }

    public void setCollageExpiredTime(long collageExpiredTime) {
        this.collageExpiredTime = collageExpiredTime;
    }

    public int getLackPerson() {
        return lackPerson;
    }

    public void setLackPerson(int lackPerson) {
        this.lackPerson = lackPerson;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getRemainedExpiredTime() {
        return this.remainedExpiredTime;
    }

    public void setRemainedExpiredTime(long remainedExpiredTime) {
        this.remainedExpiredTime = remainedExpiredTime;
    }
}

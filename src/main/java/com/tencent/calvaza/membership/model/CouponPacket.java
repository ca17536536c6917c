/*
 * A plain bean for a coupon packet: its id, coupon count, bonus text and the bonus and share type
 * codes. toString writes every field on one line for logs.
 */
package com.tencent.calvaza.membership.model;

public class CouponPacket {
    private String bonus;
    private int bonusType;
    private int couponNum;
    private String packetId;
    private int shareType;

    public String getBonus() {
        return this.bonus;
    }

    public int getBonusType() {
        return this.bonusType;
    }

    public int getCouponNum() {
        return this.couponNum;
    }

    public String getPacketId() {
        return this.packetId;
    }

    public int getShareType() {
        return this.shareType;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setBonusType(int bonusType) {
        this.bonusType = bonusType;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * The string fields start as "" rather than null, so toString and callers get text before the
     * server fills them. shareType starts at 1, and bonusType keeps the int default 0.
     */
    public CouponPacket() {
        this.packetId = "";
        this.bonus = "";
        this.couponNum = 0;
        this.shareType = 1;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CouponPacket Info: packetId = ");
        stringBuilder.append(this.packetId);
        stringBuilder.append(", couponNum = ");
        stringBuilder.append(this.couponNum);
        stringBuilder.append(", bonus = ");
        stringBuilder.append(this.bonus);
        stringBuilder.append(", bonusType = ");
        stringBuilder.append(this.bonusType);
        stringBuilder.append(", shareType = ");
        stringBuilder.append(this.shareType);
        return stringBuilder.toString();
    }
}

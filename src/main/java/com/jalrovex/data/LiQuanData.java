/*
 * Holds one red-packet record as fourteen string fields filled through setters. Only buyId,
 * stateName, memo, couponName, couponId, money and deadDate have getters. The other seven fields
 * are set but come back out only through toString.
 */
package com.jalrovex.data;

public final class LiQuanData extends BaseData {
    private String couponId;                  // 红包id
    private String couponCode;                // 红包码
    private String money;                     // 红包金额
    private String addDate;                   // 生效时间
    private String deadDate;                  // 过期时间
    private String sender;                    // 发送人
    /**
     * This field has no getter of its own, and its setter is named setGetType, which is easy to
     * misread as an accessor.
     */
    private String getType;                   // 获得红包类型
    private String state;                     // 红包状态
    /**
     * desc has no getter; memo is the description field that can be read back.
     */
    private String desc;
    private String couponName;                // 红包名称
    private String memo;                      // 红包描述
    private String stateName;                  // 红包状态名
    private String couponType;                 // 红包类型
    private String buyId;                      // 购买id

    public final String getBuyId() {
        return buyId;
    }

    public final void setBuyId(String buyid) {
        this.buyId = buyid;
    }

    public final void setCouponType(String coucupontype) {
        this.couponType = coucupontype;
    }

    public final String getStateName() {
        return stateName;
    }

    public final void setStateName(String statename) {
        this.stateName = statename;
    }

    public final String getMemo() {
        return memo;
    }

    public final void setMemo(String cmemo) {
        this.memo = cmemo;
    }

    public final void setDesc(String cdesc) {
        this.desc = cdesc;
    }

    public final String getCouponName() {
        return couponName;
    }

    public final void setCouponName(String couponname) {
        this.couponName = couponname;
    }

    public final String getCouponId() {
        return couponId;
    }

    public final void setCouponId(String cucouponid) {
        this.couponId = cucouponid;
    }

    /**
     * Stored only for toString, where it is labelled mCcouponid.
     */
    public final void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public final String getMoney() {
        return money;
    }

    public final void setMoney(String imoney) {
        this.money = imoney;
    }

    public final void setAddDate(String cadddate) {
        this.addDate = cadddate;
    }

    public final String getDeadDate() {
        return deadDate;
    }

    public final void setDeadDate(String cdeaddate) {
        this.deadDate = cdeaddate;
    }

    public final void setSender(String csendpeop) {
        this.sender = csendpeop;
    }

    public final void setGetType(String igettype) {
        this.getType = igettype;
    }

    public final void setState(String istate) {
        this.state = istate;
    }

    /**
     * The labels follow m-prefixed names rather than the fields. couponCode prints as mCcouponid
     * and couponId as mCucouponid, so the two ids are easy to confuse in logs.
     */
    @Override
    public final String toString() {
        return "LiQuanData [mCucouponid=" + couponId + ", mCcouponid=" + couponCode + ", mImoney=" + money + ", mCadddate=" + addDate + ", mCdeaddate=" + deadDate + ", mCsendpeop=" + sender
        + ", mIgettype=" + getType + ", mIstate=" + state + ", mCdesc=" + desc + ", mCcouponname=" + couponName + ", mCmemo=" + memo + ", mStatename=" + stateName + ", mIcoupontype="
        + couponType + ", mBuyid=" + buyId + "]";
    }
}

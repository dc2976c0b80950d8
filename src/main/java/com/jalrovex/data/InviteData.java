/*
 * Holds one invitation record: the invitee's phone and account, plus the red-packet amount, id,
 * status and effective date. All of these are strings that stay null until their setters run.
 */
package com.jalrovex.data;

public final class InviteData extends BaseData {
    private String mobile;                // 被邀请者手机号
    private String money;                 // 红包金额
    /**
     * Has a setter but no getter, so it is read only through toString.
     */
    private String couponId;              // 红包id
    private String resultName;            // 红包状态
    private String sendDate;              // 红包生效时间
    private String userName;              // 被邀请者帐号

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String cmobile) {
        this.mobile = cmobile;
    }

    public final String getMoney() {
        return money;
    }

    public final void setMoney(String imoney) {
        this.money = imoney;
    }

    public final void setCouponId(String cucouponid) {
        this.couponId = cucouponid;
    }

    public final String getResultName() {
        return resultName;
    }

    public final void setResultName(String resultname) {
        this.resultName = resultname;
    }

    public final String getSendDate() {
        return sendDate;
    }

    public final void setSendDate(String senddate) {
        this.sendDate = senddate;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String cusername) {
        this.userName = cusername;
    }

    /**
     * The labels use m-prefixed names that differ from the fields; couponId, for example, prints
     * as mCucouponid. Anything that matches on log output has to use these labels.
     */
    @Override
    public final String toString() {
        return "InviteData [mCmobile=" + mobile + ", mImoney=" + money + ", mCucouponid=" + couponId + ", mResultname=" + resultName + ", mSenddate=" + sendDate + ", mUserName="
        + userName + "]";
    }
}

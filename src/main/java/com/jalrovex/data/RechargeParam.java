package com.jalrovex.data;

/**
 * Values of one e-Batong recharge: the code request sends amount, card number, bank
 * code and phone; its reply gives token and applyId, which the recharge sends with the code.
 */
public final class RechargeParam {
    private String addMoney;
    private String cardNum;
    private String bankCode;
    private String mobileNo;
    private String applyId;
    private String token;
    private String yzmCode;

    public final String getAddMoney() {
        return addMoney;
    }

    public final void setAddMoney(String addMoney) {
        this.addMoney = addMoney;
    }

    public final String getCardNum() {
        return cardNum;
    }

    public final void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public final String getBankCode() {
        return bankCode;
    }

    public final void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public final String getMobileNo() {
        return mobileNo;
    }

    public final void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public final String getApplyId() {
        return applyId;
    }

    public final void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getYzmCode() {
        return yzmCode;
    }

    public final void setYzmCode(String yzmCode) {
        this.yzmCode = yzmCode;
    }
}

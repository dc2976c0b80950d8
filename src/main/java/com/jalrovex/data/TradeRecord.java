package com.jalrovex.data;

import java.io.Serializable;

/**
 * One account statement row (recharge, investment or withdrawal), all values as sent by the
 * server. Serializable because it travels in an Intent to the withdrawal progress screen.
 */
public final class TradeRecord implements Serializable {

    private String typeName;    // typename, shown as the title
    private String addDate;     // cadddate
    private String money;       // imoney
    private String type;        // itype: "100" investment, "150" withdrawal with url
    private String memo;        // cmemo, "name|buyId" for investments
    private String bizType;     // ibiztype: "1" shows the amount as paid out
    private String tkResult;    // tkresult: non-empty marks a withdrawal row
    private String state;       // istate: "0"/"1" withdrawal still in progress
    private String finishDate;  // cfinshdate
    private String predictTime; // cpredicttime
    private String result;      // iresult

    public final String getTitle() {
        return typeName;
    }

    public final void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public final String getDate() {
        return addDate;
    }

    public final void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public final String getAmount() {
        return money;
    }

    public final void setMoney(String money) {
        this.money = money;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getDetail() {
        return memo;
    }

    public final void setMemo(String memo) {
        this.memo = memo;
    }

    public final String getFlag() {
        return bizType;
    }

    public final void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public final String getSpecialTitle() {
        return tkResult;
    }

    public final void setTkResult(String tkResult) {
        this.tkResult = tkResult;
    }

    public final String getStatus() {
        return state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final String getFinishDate() {
        return finishDate;
    }

    public final void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public final String getPredictTime() {
        return predictTime;
    }

    public final void setPredictTime(String predictTime) {
        this.predictTime = predictTime;
    }

    public final void setResult(String result) {
        this.result = result;
    }
}

/*
 * Holds one recommended product for display: id, company, name, rate, tag, description, title,
 * term, an order flag, start and end times, remaining amount and a remark. Every field has a
 * getter and a setter. Each field keeps whatever the caller stores, and nothing is derived from
 * the others.
 */
package com.jalrovex.data;

import java.io.Serializable;

/**
 * Recommended product entry. The fields are package-private, so classes in com.jalrovex.data can
 * read and write them directly. ProductsData.fromSuggestData copies five of these fields.
 */
public final class SuggestData implements Serializable {

    // 产品id
    String pdid;
    // 公司名字
    String bkName;

    /**
     * pdName is one of the five fields copied into ProductsData; tag, desc, title, the times,
     * leftMoney and remark are not copied.
     */
    String pdName;
    // 产品利率
    String rate;
    // 标签
    String tag;
    // 描述
    String desc;
    // 标题
    String title;
    // 投资期限
    String deadLine;


    /**
     * Defaults to false. Its accessors are isOrder and setOrder, the JavaBean form for a boolean
     * property.
     */
    boolean isOrder;
    // 开始时间
    long startTime;
    // 结束时间
    long endTime;

    /**
     * Held as text, so callers must parse it before doing any arithmetic.
     */
    String leftMoney;

    /**
     * The only field that toString leaves out.
     */
    String remark;


    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final boolean isOrder() {
        return isOrder;
    }

    public final void setOrder(boolean order) {
        isOrder = order;
    }

    /**
     * Returns the raw long as stored; no unit or time zone is applied here.
     */
    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final String getLeftMoney() {
        return leftMoney;
    }

    public final void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }

    public final String getDeadLine() {
        return deadLine;
    }

    public final void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    public final String getPdid() {
        return pdid;
    }

    public final void setPdid(String pdid) {
        this.pdid = pdid;
    }

    public final String getBkName() {
        return bkName;
    }

    public final void setBkName(String bkName) {
        this.bkName = bkName;
    }

    public final String getPdName() {
        return pdName;
    }


    public final void setPdName(String pdName) {
        this.pdName = pdName;
    }

    public final String getRate() {
        return rate;
    }

    public final void setRate(String rate) {
        this.rate = rate;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getDesc() {
        return desc;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * startTime and endTime are longs that default to 0, yet they print in single quotes like
     * strings, e.g. startTime='0'.
     */
    @Override
    public final String toString() {
        return "SuggestData{" +
                "pdid='" + pdid + '\'' +
                ", bkName='" + bkName + '\'' +
                ", pdName='" + pdName + '\'' +
                ", rate='" + rate + '\'' +
                ", tag='" + tag + '\'' +
                ", desc='" + desc + '\'' +
                ", title='" + title + '\'' +
                ", deadLine='" + deadLine + '\'' +
                ", isOrder=" + isOrder +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", leftMoney='" + leftMoney + '\'' +
                '}';
    }

}

/*
 * Holds the basic data of one financial product: identity, bank, rate, cycle, amounts, income
 * dates, recommendation and sale state. It also holds per-user figures such as status, amount
 * earned and amount still to earn. Being Serializable, an instance can be put into an Intent or a
 * Bundle. fromSuggestData builds a partial instance from a recommended entry; otherwise every
 * field is filled one setter at a time.
 */
package com.jalrovex.data;

import java.io.Serializable;

/**
 * 产品基础数据
 */
public final class ProductsData implements Serializable {

    /**
     * 产品id
     */
    private String pdid;
    /**
     * 产品名称
     */
    private String pdName;
    /**
     * 银行名称
     */
    private String bkName;
    /**
     * 银行图标url
     */
    private String bkLogoUrl;
    /**
     * 产品唯一编号
     */
    private String pdCode;
    /**
     * 币种
     */
    private String currency;
    /**
     * 利率
     */
    private String rate;
    /**
     * 周期
     */
    private String cycle;
    /**
     * 风险级别
     */
    private String iLevel;
    /**
     * 最低投资
     */
    private String lowestAmount;
    /**
     * 投资领域
     */
    private String field;
    /**
     * 收益类别
     */
    private String incomeType;
    /**
     * 收益起始日期
     */
    private String incomeSDate;
    /**
     * 收益结束日期
     */
    private String incomeEDate;
    /**
     * 是否推荐
     */
    private String recommend;
    /**
     * 推荐语
     */
    private String recommendDesc;
    /**
     * 销售状态
     */
    private String saleState;
    /**
     * 兑付状态
     */
    private String cashState;
    /**
     * 购买人数
     */
    private String buyNum;
    /**
     * 排名条件
     */
    private String rn;

    /**
     * subsidy and subsidyRate are separate strings. No method combines them with rate, so any
     * total rate has to be worked out by the caller.
     */
    private String         subsidy;                // 补贴标志
    private String         subsidyRate;            // 补贴利率
    private String         unitNet;                // 单位净值
    /**
     * The only non-string field. It is 0 when never set, including in objects built by
     * fromSuggestData.
     */
    private int status; // 用户的产品状态
    /**
     * Has a setter but no getter, so once set it cannot be read back through this class.
     */
    private String         fundCode;               // 基金代码
    private String         expireDate;             // 兑付日
    /**
     * riskLevel exists alongside iLevel, which is also described as a risk level. Each has its own
     * accessors, and setting one leaves the other unchanged.
     */
    private String         riskLevel;              // 风险等级
    private String         productType;            // 产品类型
    private String         creaseAmount;

    /**
     * deadLine, toEarn and earned are plain strings; nothing here derives toEarn or earned from
     * the rate or an amount.
     */
    private String deadLine;// 投资期限
    private String toEarn;// 待赚
    private String earned;// 已赚

    /**
     * Copies pdid, bkName, pdName, rate and deadLine from the suggestion; every other field stays
     * null and status stays 0. A null argument throws NullPointerException at the first getter
     * call. The copied values are the same String references, which cannot change since strings
     * are immutable.
     */
    public final static ProductsData fromSuggestData(SuggestData suggest) {
        ProductsData product = new ProductsData();
        product.setPdid(suggest.getPdid());
        product.setBkName(suggest.getBkName());
        product.setPdName(suggest.getPdName());
        product.setRate(suggest.getRate());
        product.setDeadLine(suggest.getDeadLine());

        return product;
    }

    public final String getProductType() {
        return productType;
    }

    public final void setProductType(String type) {
        productType = type;
    }

    public final int getStatus() {
        return status;
    }

    /**
     * Stores any int as given, with no range check.
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getSubsidy() {
        return subsidy;
    }

    public final void setSubsidy(String subsidy) {
        this.subsidy = subsidy;
    }

    public final String getSubsidyRate() {
        return subsidyRate;
    }

    public final void setSubsidyRate(String subsidyRate) {
        this.subsidyRate = subsidyRate;
    }

    public final String getUnitNet() {
        return unitNet;
    }

    public final void setUnitNet(String unitNet) {
        this.unitNet = unitNet;
    }

    public final void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public final String getExpireDate() {
        return expireDate;
    }

    public final void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public final String getRiskLevel() {
        return riskLevel;
    }

    public final void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public final String getCreaseAmount() {
        return creaseAmount;
    }

    public final void setCreaseAmount(String creaseAmount) {
        this.creaseAmount = creaseAmount;
    }

    public final String getPdid() {
        return pdid;
    }

    public final void setPdid(String pdId) {
        pdid = pdId;
    }

    public final String getPdName() {
        return pdName;
    }

    public final void setPdName(String pdName) {
        this.pdName = pdName;
    }

    public final String getBkName() {
        return bkName;
    }

    public final void setBkName(String bkName) {
        this.bkName = bkName;
    }

    public final String getBkLogoUrl() {
        return bkLogoUrl;
    }

    public final void setBkLogoUrl(String bkLogoUrl) {
        this.bkLogoUrl = bkLogoUrl;
    }

    /**
     * pdCode and currency can be set but have no getters, so they are visible only through
     * toString.
     */
    public final void setPdCode(String pdCode) {
        this.pdCode = pdCode;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getRate() {
        return rate;
    }

    public final void setRate(String rate) {
        this.rate = rate;
    }

    public final String getCycle() {
        return cycle;
    }

    public final void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public final String getILevel() {
        return iLevel;
    }

    public final void setILevel(String level) {
        iLevel = level;
    }

    /**
     * The minimum investment stays as text, with no parsing or validation on set or get.
     */
    public final String getLowestAmount() {
        return lowestAmount;
    }

    public final void setLowestAmount(String lowestAmount) {
        this.lowestAmount = lowestAmount;
    }

    /**
     * field, cashState and rn likewise have only setters and appear only in toString.
     */
    public final void setField(String field) {
        this.field = field;
    }

    public final String getIncomeType() {
        return incomeType;
    }

    public final void setIncomeType(String incomeType) {
        this.incomeType = incomeType;
    }

    public final String getIncomeSDate() {
        return incomeSDate;
    }

    public final void setIncomeSDate(String incomeSDate) {
        this.incomeSDate = incomeSDate;
    }

    public final String getIncomeEDate() {
        return incomeEDate;
    }

    public final void setIncomeEDate(String incomeEDate) {
        this.incomeEDate = incomeEDate;
    }

    /**
     * recommend is a string flag, not a boolean, so callers have to compare its text.
     */
    public final String getRecommend() {
        return recommend;
    }

    public final void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public final String getRecommendDesc() {
        return recommendDesc;
    }

    public final void setRecommendDesc(String recommendDesc) {
        this.recommendDesc = recommendDesc;
    }

    public final String getSaleState() {
        return saleState;
    }

    public final void setSaleState(String saleState) {
        this.saleState = saleState;
    }

    public final void setCashState(String cashState) {
        this.cashState = cashState;
    }

    /**
     * buyNum is a string, so ordering by it sorts text and puts "9" after "10".
     */
    public final String getBuyNum() {
        return buyNum;
    }

    public final void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public final void setRn(String rn) {
        this.rn = rn;
    }

    public final String getEarned() {
        return earned;
    }

    public final void setEarned(String earned) {
        this.earned = earned;
    }

    public final String getToEarn() {
        return toEarn;
    }

    public final void setToEarn(String toEarn) {
        this.toEarn = toEarn;
    }

    public final String getDeadLine() {
        return deadLine;
    }

    public final void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    @Override
    public final String toString() {
        // toString leaves out subsidy, subsidyRate, unitNet, status, fundCode, expireDate,
        // riskLevel and productType. Log output alone will not show them.
        return "ProductsData{" + "pdid='" + pdid + '\'' + ", pdName='" + pdName + '\'' + ", bkName='" + bkName + '\'' + ", bkLogoUrl='" + bkLogoUrl + '\'' + ", pdCode='" + pdCode + '\'' + ", currency='" + currency + '\'' + ", rate='" + rate + '\'' + ", cycle='" + cycle + '\'' + ", iLevel='" + iLevel + '\'' + ", lowestAmount='"
        + lowestAmount + '\'' + ", field='" + field + '\'' + ", incomeType='" + incomeType + '\'' + ", incomeSDate='" + incomeSDate + '\'' + ", incomeEDate='" + incomeEDate + '\'' + ", recommend='" + recommend + '\'' + ", recommendDesc='" + recommendDesc + '\'' + ", saleState='" + saleState + '\''
        + ", cashState='" + cashState + '\'' + ", buyNum='" + buyNum + '\'' + ", rn='" + rn + '\'' + ", creaseAmount='" + creaseAmount + '\'' + ", deadLine='" + deadLine + '\'' + ", toEarn='" + toEarn + '\'' + ", earned='" + earned + '\'' + '}';
    }
}

/*
 * Holds one product's details as twelve strings filled by setters. Code, unit, price, quota and
 * minAmount can be set but not read back; the other fields also have getters. Nothing is validated
 * or converted, so rates, amounts and dates stay in whatever text form the caller supplied.
 */
package com.jalrovex.data;

public final class ProductDetail {

    private String code;
    private String name;
    private String type;
    private String unit;
    private String price;
    private String quota;
    private String rate;
    private String period;
    private String minAmount;
    /**
     * maxAmount has a getter while minAmount does not, so only the upper limit can be read from
     * this class.
     */
    private String maxAmount;
    private String startDate;
    private String endDate;

    public final String getEndDate() {
        return endDate;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public final String getMaxAmount() {
        return maxAmount;
    }

    public final void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String productType) {
        type = productType;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setQuota(String quota) {
        this.quota = quota;
    }

    public final String getRate() {
        return rate;
    }

    public final void setRate(String rate) {
        this.rate = rate;
    }

    public final String getPeriod() {
        return period;
    }

    public final void setPeriod(String period) {
        this.period = period;
    }

}

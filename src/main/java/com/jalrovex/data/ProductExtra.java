/*
 * Holds extra product attributes: code, name, type, status, start and end dates, and a remark.
 * Each is a string with a getter and a setter and is null until set. Nothing is checked, converted
 * or derived, so status and dates hold whatever text the caller passed.
 */
package com.jalrovex.data;

public final class ProductExtra {
    private String   code;
    private String   name;
    private String   type;
    /**
     * Here status is a string, unlike the int status in ProductsData.
     */
    private String   status;
    private String   startDate;
    private String   endDate;
    private String   remark;

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final String getEndDate() {
        return endDate;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getRemark() {
        return remark;
    }
}

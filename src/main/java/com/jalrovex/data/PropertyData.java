/*
 * Holds a user's asset summary as five strings: the total, the available amount, vouchers,
 * expected income and total income. All are null until set. Nothing is parsed or summed, so the
 * total is not derived from the other figures.
 */
package com.jalrovex.data;

public final class PropertyData {
    private String all;
    private String available;
    private String voucher;
    private String expectIncome;
    private String allIncome;

    public final void setAll(String all) {
        this.all = all;
    }

    public final String getAll() {
        return all;
    }

    public final void setAvailable(String cavailable) {
        this.available = cavailable;
    }

    public final String getAvailable() {
        return available;
    }

    /**
     * voucher has no getter; it is read only through toString.
     */
    public final void setVoucher(String cvoucher) {
        this.voucher = cvoucher;
    }

    public final String getExpectIncome() {
        return expectIncome;
    }

    public final void setExpectIncome(String cexpectincome) {
        this.expectIncome = cexpectincome;
    }

    public final String getAllIncome() {
        return allIncome;
    }

    public final void setAllIncome(String callincome) {
        this.allIncome = callincome;
    }

    @Override
    public final String toString() {
        return "PropertyData [all=" + all + ", available=" + available + ", voucher=" + voucher + ", expectIncome=" + expectIncome + ", allIncome=" + allIncome + "]";
    }



}

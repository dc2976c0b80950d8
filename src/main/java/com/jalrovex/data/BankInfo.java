/*
 * Carries one bank card's details as six strings (name, code, card number, logo, description,
 * limit) and flattens them into an Android Parcel so the record can pass between components.
 * Rebuilding from a parcel is handed to the shared CREATOR instance.
 */
package com.jalrovex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one bank card. Fields are package-private, so any class in
 * com.jalrovex.data can set them without the setters.
 */
public class BankInfo implements Parcelable {

    /**
     * All six fields start as null until set, and writeToParcel writes them even when null.
     */
    String bankName;
    String bankCode;
    String cardNo;
    String bankLogo;
    String bankDesc;
    String bankLimit;

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public final String getBankCode() {
        return bankCode;
    }

    public final void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public final String getCardNo() {
        return cardNo;
    }

    public final void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public final String getBankLogo() {
        return bankLogo;
    }

    public final void setBankDesc(String bankDesc) {
        this.bankDesc = bankDesc;
    }

    public final String getBankDesc() {
        return bankDesc;
    }

    public final void setBankLimit(String bankLimit) {
        this.bankLimit = bankLimit;
    }

    public final String getBankLimit() {
        return bankLimit;
    }

    /**
     * Zero tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The strings go out in this fixed order with no names attached, so any reader of the
        // parcel must take them back in the same order. Reordering or adding a field here changes
        // the layout.
        out.writeString(bankName);
        out.writeString(bankCode);
        out.writeString(cardNo);
        out.writeString(bankLogo);
        out.writeString(bankDesc);
        out.writeString(bankLimit);

    }

    /**
     * Parcelable needs a public static field with exactly this name; the framework looks it up to
     * rebuild BankInfo objects.
     */
    public static final Parcelable.Creator<BankInfo> CREATOR = new BankInfoCreator();

}

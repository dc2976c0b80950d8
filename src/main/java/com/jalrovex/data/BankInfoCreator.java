/*
 * Parcelable creator for BankInfo: createFromParcel fills a fresh BankInfo field by field, and
 * newArray gives the typed array Android needs when unparcelling arrays. Reordering any readString
 * here without the matching write shifts every following value into the wrong field.
 */
package com.jalrovex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the six strings in the order BankInfo.writeToParcel writes them.
 */
final class BankInfoCreator implements Parcelable.Creator<BankInfo> {

    @Override
    public BankInfo createFromParcel(Parcel in) {
        BankInfo info = new BankInfo();
        info.bankName = in.readString();
        info.bankCode = in.readString();
        info.cardNo = in.readString();
        info.bankLogo = in.readString();
        info.bankDesc = in.readString();
        info.bankLimit = in.readString();
        return info;
    }

    @Override
    public BankInfo[] newArray(int size) {
        return new BankInfo[size];
    }
}

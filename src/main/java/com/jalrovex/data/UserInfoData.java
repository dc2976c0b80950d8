/*
 * Holds a user's profile: avatar, name, phone, card-binding flag, ID number, invitation code and
 * level. Six of the fields start as empty strings, so their getters return "" instead of null
 * before a setter runs. userLevel alone starts as null.
 */
package com.jalrovex.data;

public final class UserInfoData {
    private String userPic = "";                 // 用户头像
    private String userName = "";                // 用户名
    private String userPhone = "";               // 用户手机号
    /**
     * Kept as a string, so callers compare its text rather than testing a boolean.
     */
    private String bindCardFlag = "";            // 是否绑卡
    /**
     * Private with no accessor, so it stays "" and toString always prints an empty mIdNum.
     */
    private String idNum = "";
    private String invitedValue = "";            // 推荐码
    private String userLevel;

    public final String getUserLevel() {
        return userLevel;
    }

    public final void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public final void setUserPic(String userpic) {
        this.userPic = userpic;
    }

    public final String getUserPic() {
        return userPic;
    }

    public final void setUserName(String username) {
        this.userName = username;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserPhone(String userphone) {
        this.userPhone = userphone;
    }

    public final String getUserPhone() {
        return userPhone;
    }

    public final void setBindCardFlag(String bindcardflag) {
        this.bindCardFlag = bindcardflag;
    }

    public final String getBindCardFlag() {
        return bindCardFlag;
    }

    public final void setInvitedValue(String invitedvalue) {
        this.invitedValue = invitedvalue;
    }

    public final String getInvitedValue() {
        return invitedValue;
    }

    /**
     * Labels use m-prefixed names, such as mUserPic for userPic, rather than the field names.
     */
    @Override
    public final String toString() {
        return "UserInfoData [mUserPic=" + userPic + ", mUserName=" + userName + ", mUserPhone=" + userPhone + ", mBindCardFlag=" + bindCardFlag + ", mIdNum=" + idNum
        + ", mInvitedValue=" + invitedValue + ", mUserLevel=" + userLevel + "]";
    }

}

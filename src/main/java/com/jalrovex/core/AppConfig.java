/*
 * Keeps the app's login state, user profile values and channel number in the "Userinfo" shared
 * preferences, and builds the server URLs the app calls. getInstance must run once before any
 * other method, because only the constructor fills the static context, preferences and editor that
 * every getter and saver uses. Savers write through the one shared editor and commit at once.
 * Getters fall back to defaults when a key is missing. The URL getters join the current domain
 * with a fixed path, so they follow whatever domain is stored when they are called.
 */
package com.jalrovex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telnolix.openaccount.R;

/** 应用配置数据
 */
public final class AppConfig {

    /**
     * Default returned for string keys that were never saved; getSource also puts it in front of
     * the metadata value.
     */
    private static String placeholder = "";

    /**
     * Created once by getInstance; its constructor fills the three static fields below.
     */
    private static AppConfig instance;

    private static Context appContext;

    private static SharedPreferences prefs;

    /**
     * Single editor reused by every save and clear method; each commit writes all pending edits
     * synchronously.
     */
    private static SharedPreferences.Editor prefsEditor;

    /**
     * Keeps the application context rather than the caller's, so the static fields do not hold an
     * activity; mode 0 is private mode.
     */
    private AppConfig(Context ctx) {
        appContext = ctx.getApplicationContext();
        prefs = appContext.getSharedPreferences("Userinfo", 0);
        prefsEditor = prefs.edit();
    }

    /**
     * Builds the chat page address with a title of the form
     * android_<version>[_<phone>]_<appId>_<app name>; with version 2.1, no phone, appId 7 and app
     * name Demo the title is android_2.1_7_Demo, and with phone 555 it becomes
     * android_2.1_555_7_Demo.
     */
    public static String getChatUrl() {
        String url = "http://chat32.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&pagetitle=";
        url = url + "android" + "_" + AppUtils.getVersionName(appContext);

        if (!TextUtils.isEmpty(getPhone())) {
            url = url + "_" + getPhone();
        }

        // The separator before the appId is added even when the appId is empty.
        url = url + "_";
        url = url + AppConfig.getAppId();

        url = url + "_" + appContext.getString(R.string.app_name);

        return url;
    }

    /** 渠道号 */
    public static String getSource() {
        String source = placeholder;
        source = source + AppUtils.getMetaData(appContext, "SOURCE");
        // A build without SOURCE metadata falls back to channel 10000.
        if (TextUtils.isEmpty(source)) {
            source = "10000";
        }

        // 获取当前已保存的渠道号
        String source_sp = prefs.getString("SOURCE_KEY", placeholder);

        // 如果没有保存过，就把当前的渠道号存入SP
        if (TextUtils.isEmpty(source_sp)) {
            prefsEditor.putString("SOURCE_KEY", source);
            prefsEditor.commit();
        }
        // 如果有保存过，就从SP读取已保存的渠道号
        else {
            // The first stored channel wins over later builds: stored A with metadata B still
            // returns A.
            source = source_sp;
        }

        return source;
    }

    public static String getAccessToken() {
        return prefs.getString("ATL_TOKEN", placeholder);
    }

    public static String getAppId() {
        return prefs.getString("ATL_APPID", placeholder);
    }

    /**
     * Only the first call builds the instance; later calls ignore ctx and return the existing one.
     */
    public static AppConfig getInstance(Context ctx) {
        if (AppConfig.instance == null) {
            synchronized (AppConfig.class) {
                AppConfig.instance = new AppConfig(ctx.getApplicationContext());
            }
        }
        return AppConfig.instance;
    }

    public static String getDomain() {
        // Read on every call, so a domain saved under PREFS_DOMAIN takes effect for all URL
        // getters from then on; a missing or empty value falls back to the built-in default.
        String domain = prefs.getString("PREFS_DOMAIN", "");
        if (TextUtils.isEmpty(domain)) {
            // 默认网址
            domain = "http://www.app-server.example";
        }

        return domain;
    }

    // 保存令牌和AppId
    public static void saveToken(String token, String appId) {
        // Two separate commits, so each value is written on its own.
        prefsEditor.putString("ATL_TOKEN", token).commit();
        prefsEditor.putString("ATL_APPID", appId).commit();
    }

    // 清除令牌、AppId和用户信息
    public static void clearAuth() {
        // Unlike clearUserInfo, also drops the token and appId; neither method touches the channel
        // number, installation ID, risk rating or domain.
        prefsEditor.remove("ATL_TOKEN").commit();
        prefsEditor.remove("ATL_APPID").commit();

        prefsEditor.remove("ATL_USER_NAME").commit();
        prefsEditor.remove("ATL_USER_BALANCE").commit();
        prefsEditor.remove("ATL_USER_PHOTO").commit();

        prefsEditor.remove("ATL_USER_PHONE").commit();
        prefsEditor.remove("ATL_USER_BINDCARD_FLAG").commit();
        prefsEditor.remove("ATL_USER_INVITECODE").commit();
    }

    public static void clearUserInfo() {

        prefsEditor.remove("ATL_USER_NAME").commit();
        prefsEditor.remove("ATL_USER_BALANCE").commit();
        prefsEditor.remove("ATL_USER_PHOTO").commit();

        prefsEditor.remove("ATL_USER_PHONE").commit();
        prefsEditor.remove("ATL_USER_BINDCARD_FLAG").commit();
        prefsEditor.remove("ATL_USER_INVITECODE").commit();
    }

    // 保存手机号
    public static void savePhone(String phone) {
        try {
            // Errors are logged and swallowed, so callers get no sign that the save failed.
            prefsEditor.putString("ATL_USER_PHONE", phone).commit();
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }
    }

    // 获取手机号
    public static String getPhone() {
        // Stays null only if reading the preference throws; a missing key gives placeholder.
        String phone = null;
        try {
            phone = prefs.getString("ATL_USER_PHONE", placeholder);
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }
        return phone;
    }

    public static String getUserName() {
        String userName = null;

        try {
            userName = prefs.getString("ATL_USER_NAME", placeholder);
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }

        // Missing, empty or unreadable names are shown as the fixed not-verified label.
        if (TextUtils.isEmpty(userName)) {
            userName = "未实名";
        }

        return userName;
    }

    public static void saveUserName(String userName) {
        try {
            prefsEditor.putString("ATL_USER_NAME", userName).commit();
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }
    }

    // 保存设备ID
    public static void saveInstallationId(String installationId) {
        // Read back by getInstallationId; neither clear method removes it.
        prefsEditor.putString("ATL_USER_INSTALLTIONID", installationId).commit();
    }

    //获取设备ID
    public static String getInstallationId() {
        return prefs.getString("ATL_USER_INSTALLTIONID", placeholder);
    }

    // 保存风险评级信息
    public static void saveRiskRating(int type) {
        // Stored as an int; getRiskRatingText turns it into a label.
        prefsEditor.putInt("ATL_USER_FENGXIAN", type).commit();
    }

    // 获取风险评级信息
    public static String getRiskRatingText() {
        // An unsaved rating reads as 0, the not-assessed label; 1 to 3 map to the conservative,
        // balanced and aggressive labels, and any other stored value returns NON.
        int type = prefs.getInt("ATL_USER_FENGXIAN", 0);
        switch (type) {
            case 0:
                return "未评估";
            case 1:
                return "保守型";
            case 2:
                return "稳健型";
            case 3:
                return "积极型";

            default:
                return "NON";
        }
    }

    // 保存邀请码
    public static void saveInviteCode(String inviteCode) {
        prefsEditor.putString("ATL_USER_INVITECODE", inviteCode).commit();
    }

    // 获取邀请码
    public static String getInviteCode() {
        return prefs.getString("ATL_USER_INVITECODE", placeholder);
    }

    // 获取用户余额
    public static String getBalance() {
        // Missing, empty or unreadable balances all come back as 0.00.
        String balance = "0.00";

        try {
            balance = prefs.getString("ATL_USER_BALANCE", placeholder);
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }

        if (TextUtils.isEmpty(balance)) {
            balance = "0.00";
        }

        return balance;
    }

    // 用户余额
    public static void saveBalance(String balance) {
        try {
            prefsEditor.putString("ATL_USER_BALANCE", balance).commit();
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }
    }

    // 用户头像
    public static String getUserPhoto() {
        // Returns placeholder when the photo is missing, empty or unreadable.
        String userPhoto = placeholder;

        try {
            userPhoto = prefs.getString("ATL_USER_PHOTO", placeholder);
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }

        if (TextUtils.isEmpty(userPhoto)) {
            userPhoto = placeholder;
        }

        return userPhoto;
    }

    // 保存用户头像
    public static void savePhoto(String photo) {
        try {
            prefsEditor.putString("ATL_USER_PHOTO", photo).commit();
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }
    }

    // 绑定银行卡标志位
    public static String getBindCardFlag() {
        // Defaults to 0 when no flag was saved or the read fails.
        String flag = "0";
        try {
            flag = prefs.getString("ATL_USER_BINDCARD_FLAG", "0");
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }
        return flag;
    }

    public static void saveBindCardFlag(String flag) {
        try {
            prefsEditor.putString("ATL_USER_BINDCARD_FLAG", flag).commit();
        } catch (Exception e) {
            Log.e("Config", e.toString());
        }
    }

    /** 红包列表 */
    public static String getCouponListUrl() {
        // Every URL getter below except getRiskAssessmentUrl calls getDomain anew, so each result
        // reflects the domain stored at call time.
        return AppConfig.getDomain() + "/coupon/queryMyCoupon.go";
    }

    /** 红包产品列表 */
    public static String getCouponProductUrl() {
        return AppConfig.getDomain() + "/coupon/couponProduct.go";
    }

    /** 交易开始的请求连接 */
    public static String getTradeStartUrl() {
        return AppConfig.getDomain() + "/trade/start.go";
    }

    /** 上传图像的请求连接 */
    public static String getUploadIconUrl() {
        return AppConfig.getDomain() + "/user/uploadIcon.go";
    }

    /** 注册检测的请求连接 */
    public static String getRegisterCheckUrl() {
        return AppConfig.getDomain() + "/user/registerchk.go";
    }

    /** 注册的请求连接 */
    public static String getRegisterUrl() {
        return AppConfig.getDomain() + "/user/register.go";
    }

    /** 产品列表的请求连接 */
    public static String getProductListUrl() {
        return AppConfig.getDomain() + "/product/list.go";
    }

    /** 银行充值的请求连接 */
    public static String getAddMoneyUrl() {
        return AppConfig.getDomain() + "/bank/addmoney.go";
    }

    /** 银行提现的请求连接 */
    public static String getDrawMoneyUrl() {
        return AppConfig.getDomain() + "/bank/drawmoney.go";
    }

    /** 获取绑定的银行卡的数据 */
    public static String getBindCardUrl() {
        return AppConfig.getDomain() + "/bank/getuserbindcard.go";
    }

    /** 获取开通充值的银行卡列表 */
    public static String getAgreeBankListUrl() {
        return AppConfig.getDomain() + "/bank/getuseragreebanklist.go";
    }

    /** 银行异步通知 */
    public static String getBankNotifyUrl() {
        return AppConfig.getDomain() + "/bank/ebat_bankinfo_notify.go";
    }

    /** 获取确定短信验证码的请求连接 */
    public static String getCheckCodeUrl() {
        return AppConfig.getDomain() + "/bank/getcheckyzm.go";
    }

    /** 登录 */
    public static String getLoginUrl() {
        return AppConfig.getDomain() + "/user/login.go";
    }

    /** 获取用户财富 */
    public static String getAccountUrl() {
        return AppConfig.getDomain() + "/user/account.go";
    }

    /** 资产统计 */
    public static String getAssetCountUrl() {
        return AppConfig.getDomain() + "/user/assetCount.go";
    }

    // 投资收益查询
    public static String getInvestQueryUrl() {
        // Same endpoint as getProductQueryUrl with the query name fixed to cashOnInvest.
        return AppConfig.getDomain() + "/product/query.go?qname=cashOnInvest";
    }

    // 获取重置密码验证码
    public static String getForgetPwdCodeUrl() {
        return AppConfig.getDomain() + "/user/sendForgetPwdYzm.go";
    }

    // 修改用户信息
    public static String getModifyUserInfoUrl() {
        return AppConfig.getDomain() + "/user/modifyUserInfo.go";
    }

    // 查询指定理财产品信息
    public static String getProductDetailUrl() {
        return AppConfig.getDomain() + "/product/detail.go";
    }

    // 立即购买
    public static String getPurchaseUrl() {
        return AppConfig.getDomain() + "/product/purchase.go";
    }

    // 用户绑定身份证
    public static String getBindIdCardUrl() {
        return AppConfig.getDomain() + "/user/bindIDCard.go";
    }

    // 查询产品
    public static String getProductQueryUrl() {
        return AppConfig.getDomain() + "/product/query.go";
    }

    // 查询邀请红包
    public static String getInviteCouponUrl() {
        return AppConfig.getDomain() + "/coupon/myInvitCoupon.go";
    }

    // 查询产品
    public static String getProductSearchUrl() {
        // Returns the same address as getProductQueryUrl.
        return AppConfig.getDomain() + "/product/query.go";
    }

    // 购买详情
    public static String getPurchaseDetailUrl() {
        return AppConfig.getDomain() + "/product/purchaseDetail.go";
    }

    // 重置密码
    public static String getResetPwdUrl() {
        return AppConfig.getDomain() + "/user/resetPwdNotLogin.go";
    }

    // 查询用户余额
    public static String getBalanceUrl() {
        return AppConfig.getDomain() + "/user/balance.go";
    }

    // 查询用户信息
    public static String getUserQueryUrl() {
        return AppConfig.getDomain() + "/user/query.go";
    }

    // 查询支付配置
    public static String getPayConfigUrl() {
        return AppConfig.getDomain() + "/bank/payconfig.go";
    }

    // 风险评估
    public static String getRiskAssessmentUrl() {
        // Uses a fixed host instead of getDomain and appends the saved token and appId as query
        // parameters; a value that was never saved is sent as placeholder.
        String url = "https://www.app-server.example/static/mobile/fxpg.html";
        url += "?accessToken=" + AppConfig.getAccessToken();
        url += "&appId=" + AppConfig.getAppId();

        return url;
    }

}

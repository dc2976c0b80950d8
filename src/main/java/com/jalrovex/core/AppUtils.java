/*
 * Static helpers for the app: HTTP client creation and response reading, image download, package
 * and device info, MD5, input checks, small UI helpers, and countdown and URL formatting. The
 * gesture-lock settings live in one private preferences file, with each key built from a fixed
 * prefix plus the phone number, so every account has its own password, tries counter and on/off
 * switch. getImageUrl reads the server domain from AppConfig, and downloadImage resolves its
 * address through getImageUrl.
 */
package com.jalrovex.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalrovex.device.InstallationId;
import com.jalrovex.net.ProxyHttpClient;
import com.telnolix.openaccount.R;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/** 应用工具方法
 */
public final class AppUtils {

    /**
     * matches() requires the whole string to match: eleven digits, with 1 first and 3 to 9 second.
     * "13812345678" passes, "12812345678" fails.
     */
    private static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");

    /**
     * Used with find(), so a single CJK ideograph anywhere in the text is enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /** 身份证第1到17位的加权因子 */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 身份证校验码, 下标为加权和模11 */
    private static final String ID_CHECK_CODES = "10X98765432";

    /** 银行名称关键字与图标 */
    private static final String[] BANK_NAMES = {"工商", "建设", "农业", "中国银行", "招商"};
    /**
     * Parallel to BANK_NAMES: entry i is the logo for keyword i, so both arrays must keep the same
     * order and length.
     */
    private static final int[] BANK_LOGOS = {R.drawable.bank_logo_icbc, R.drawable.bank_logo_ccb,
            R.drawable.bank_logo_abc, R.drawable.bank_logo_boc, R.drawable.bank_logo_cmb};

    /**
     * Returned when no tries count has been saved yet for a phone.
     */
    private static final int DEFAULT_LOCK_TRIES = 5;

    // ---------- 网络 ----------

    public static ProxyHttpClient createHttpClient(Context ctx) throws IOException {
        return new ProxyHttpClient(ctx);
    }

    /** 响应内容, gzip压缩的先解压 */
    public static InputStream getContentStream(HttpEntity entity) throws IOException {
        // A null content stream is returned as is, without gzip wrapping.
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // The value is lowercased before the check, so "GZIP" and "x-gzip" also get decompressed.
        if (in != null && encoding != null && encoding.getValue() != null
                && encoding.getValue().toLowerCase().contains("gzip")) {
            return new GZIPInputStream(in);
        }
        return in;
    }

    /**
     * Reads until end of stream and leaves closing it to the caller.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // The text is decoded once at the end, so a multibyte UTF-8 character split across two
        // 4096-byte reads still decodes intact.
        return out.toString("UTF-8");
    }

    /** 下载图片并以PNG存到应用files目录下的fileName, 失败返回null */
    public static Bitmap downloadImage(Context ctx, String fileName, String url) {
        HttpURLConnection conn = null;
        try {
            // Relative addresses get the server domain first. Both the connect and read timeouts
            // are 30 seconds.
            conn = (HttpURLConnection) new URL(getImageUrl(ctx, url)).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            // The file is written only when decoding produced a bitmap. Any exception, including a
            // failed write, returns null.
            if (bmp != null) {
                FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            return bmp;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * bmp must not be null. The PNG output is lossless, and the quality argument does not change
     * it.
     */
    public static byte[] bitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---------- 版本与设备 ----------

    public static int getVersionCode(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // If the package lookup fails, the result falls back to 0, or to "" in getVersionName.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** manifest中的meta-data, 没有时返回空串(纯数字的值按整数保存, 故转成字符串) */
    public static String getMetaData(Context ctx, String key) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 设备号; 没有权限或取不到时用ANDROID_ID, 再不行用安装ID */
    public static String getImei(Context ctx) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may throw without the phone permission. The catch keeps id null so the
            // fallbacks below run.
            id = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            // 缺少READ_PHONE_STATE权限
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = InstallationId.getInstallationId(ctx);
        }
        return id;
    }

    // ---------- 登录签名 ----------

    /** UTF-8字节的MD5十六进制串, upperCase为true时大写 */
    public static String md5Hex(String text, boolean upperCase) {
        try {
            // A null text throws inside the try and comes out as IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each digest byte becomes two hex digits, giving a 32-char string for the 16-byte
                // MD5.
                sb.append(String.format("%02x", b & 0xff));
            }
            return upperCase ? sb.toString().toUpperCase() : sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------- 校验 ----------

    public static boolean isValidMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** 15位老身份证, 或18位身份证(末位校验码按GB 11643计算, X大小写均可) */
    public static boolean isValidIdCard(String id) {
        if (id == null) {
            return false;
        }
        // A 15-digit number is accepted with no checksum test.
        if (id.matches("[0-9]{15}")) {
            return true;
        }
        if (!id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        // Example: seventeen 1s give a sum equal to the sum of all the weights, 100. 100 % 11 = 1
        // and ID_CHECK_CODES.charAt(1) is '0', so "111111111111111110" is valid.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Uppercasing the last char lets a lowercase 'x' match 'X'.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** 是否含有中文 */
    public static boolean containsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    // ---------- 界面 ----------

    /** 只创建不显示 */
    public static ProgressDialog createProgressDialog(Context ctx) {
        // Indeterminate and cancelable by the back key; the message comes from resources.
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage(ctx.getString(R.string.progress_loading));
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context ctx) {
        ProgressDialog dialog = createProgressDialog(ctx);
        dialog.show();
        return dialog;
    }

    public static void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing if the service or the view is missing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dip2px(Context ctx, float dp) {
        // The + 0.5f rounds to the nearest pixel: 3dp at density 1.5 is 4.5, and the result is 5
        // instead of 4.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context ctx, float sp) {
        // scaledDensity also follows the user's font size setting, so the same sp can give more
        // pixels than dip2px.
        return (int) (sp * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** 释放界面: 清除背景回调, 移除子view(AdapterView除外) */
    public static void unbindDrawables(Context ctx, View view) {
        if (view == null) {
            return;
        }
        // Clearing the callback stops the background drawable from holding a reference to the
        // view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        // Children are released recursively before their parent group is emptied.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(ctx, group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    // ---------- 格式化与图片 ----------

    /** 剩余时间, 如"1天02时03分", 不足一天为"02时03分04秒" */
    public static String formatCountdown(long ms) {
        // Negative input counts as 0. 90061000 ms gives 90061 s, that is 1 day, 1 hour, 1 minute,
        // shown as "1天01时01分". 3723000 ms gives "01时02分03秒".
        long s = Math.max(ms, 0) / 1000;
        long days = s / 86400;
        if (days > 0) {
            return String.format("%d天%02d时%02d分", days, s % 86400 / 3600, s % 3600 / 60);
        }
        return String.format("%02d时%02d分%02d秒", s / 3600, s % 3600 / 60, s % 60);
    }

    public static String formatCurrentTime(String pattern) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. It uses the default locale.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** 相对地址前加服务器域名, http(s)地址和空值原样返回 */
    public static String getImageUrl(Context ctx, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // AppConfig.getInstance(ctx) runs before the static getDomain() read; keep this order.
        // "img/a.png" gets a "/" inserted, while "/img/a.png" is appended directly.
        AppConfig.getInstance(ctx);
        return AppConfig.getDomain() + (url.startsWith("/") ? "" : "/") + url;
    }

    /** 按银行名称取图标, 未知银行用默认图标 */
    public static int getBankLogoRes(String bankName) {
        // A null bankName skips the loop and gets the default logo. Otherwise the first keyword
        // found in array order wins, e.g. "中国工商银行" matches "工商".
        for (int i = 0; bankName != null && i < BANK_NAMES.length; i++) {
            if (bankName.contains(BANK_NAMES[i])) {
                return BANK_LOGOS[i];
            }
        }
        return R.drawable.product_bank_logo_default;
    }

    // ---------- 手势密码(按手机号保存) ----------

    private static SharedPreferences lockPrefs(Context ctx) {
        // Mode 0 is MODE_PRIVATE. All lock keys below share this file.
        return ctx.getSharedPreferences("LockPwd", 0);
    }

    /** 保存的(已编码的)手势密码, 没有时为"" */
    public static String getLockPwd(Context ctx, String phone) {
        // Returns the string exactly as saveLockPwd stored it; no encoding or decoding happens
        // here.
        return lockPrefs(ctx).getString("LOCK_PWD_" + phone, "");
    }

    public static void saveLockPwd(Context ctx, String phone, String encoded) {
        // commit() writes synchronously before returning. Its boolean result is not checked.
        lockPrefs(ctx).edit().putString("LOCK_PWD_" + phone, encoded).commit();
    }

    public static void clearLockPwd(Context ctx, String phone) {
        lockPrefs(ctx).edit().remove("LOCK_PWD_" + phone).commit();
    }

    public static int getRemainingTries(Context ctx, String phone) {
        // Until saveLockPwdRetries is called for this phone, the count is DEFAULT_LOCK_TRIES.
        return lockPrefs(ctx).getInt("LOCK_TRIES_" + phone, DEFAULT_LOCK_TRIES);
    }

    public static void saveLockPwdRetries(Context ctx, String phone, int tries) {
        lockPrefs(ctx).edit().putInt("LOCK_TRIES_" + phone, tries).commit();
    }

    /** 手势密码开关, 默认开启 */
    public static boolean isLockEnabled(Context ctx, String phone) {
        // A phone with no saved switch counts as enabled.
        return lockPrefs(ctx).getBoolean("LOCK_ON_" + phone, true);
    }

    public static void enableSecurity(Context ctx, String phone) {
        lockPrefs(ctx).edit().putBoolean("LOCK_ON_" + phone, true).commit();
    }

    public static void disableSecurity(Context ctx, String phone) {
        lockPrefs(ctx).edit().putBoolean("LOCK_ON_" + phone, false).commit();
    }

    // ---------- 分享与客服 ----------

    /** 分享邀请: 文字加带邀请码的欢迎页链接 */
    public static void shareInvite(Context ctx, String inviteCode, String userName) {
        // The invite code is appended to the query exactly as given.
        String link = "http://www.finance-app.example/static/share/welcome.html?yqm=" + inviteCode;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The string resource receives userName, inviteCode and link as its format arguments, in
        // that order.
        send.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_invite_text, userName, inviteCode, link));
        Intent chooser = Intent.createChooser(send, ctx.getString(R.string.share_title));
        // NEW_TASK lets this start from a non-Activity context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(chooser);
    }

    /** 打开在线客服页面 */
    public static void openChat(Context ctx, String url) {
        // If no app can handle the URI, startActivity throws ActivityNotFoundException, and
        // nothing here catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}

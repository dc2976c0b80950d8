package com.jalrovex.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** 日期工具
 */
public final class DateUtil {

    /**
     * 由响应头Date(RFC 1123, 如"Tue, 05 May 2015 08:00:00 GMT")算出服务器时间减本机时间的毫秒数;
     * 为空或无法解析时返回0
     */
    public static long getServerTimeDelta(String httpDate) {
        if (httpDate == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return format.parse(httpDate).getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            return 0;
        }
    }
}

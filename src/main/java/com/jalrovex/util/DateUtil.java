/*
 * Helper with one static method that turns a server's HTTP Date header into a device-minus-server
 * clock offset in milliseconds.
 */
package com.jalrovex.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** 日期工具
 */
public final class DateUtil {

    /**
     * 由响应头Date(RFC 1123, 如"Tue, 05 May 2015 08:00:00 GMT")算出本机时间减服务器时间的毫秒数,
     * 读取方把它加到服务器时间上再与本机时间比较; 为空或无法解析时返回0
     */
    public static long getServerTimeDelta(String httpDate) {
        if (httpDate == null) {
            return 0;
        }
        try {
            // Locale.US lets English names such as "Tue" and "May" parse whatever the device
            // locale is.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return System.currentTimeMillis() - format.parse(httpDate).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}

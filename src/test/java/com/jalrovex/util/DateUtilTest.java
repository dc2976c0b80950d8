/*
 * Checks getServerTimeDelta: a GMT date string one hour ahead of the device clock gives about
 * -3600000 ms, and null or unparseable text gives 0.
 */
package com.jalrovex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void deltaIsDeviceMinusServerAndZeroWhenUnknown() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        long delta = DateUtil.getServerTimeDelta(f.format(new Date(System.currentTimeMillis() + 3600000L)));
        // The delta is device minus server, so a server an hour ahead gives -3600000; the 5 s
        // margin covers the milliseconds the format drops and the time between the two clock
        // reads.
        assertTrue(String.valueOf(delta), Math.abs(delta + 3600000L) < 5000);
        assertEquals(0, DateUtil.getServerTimeDelta(null));
        assertEquals(0, DateUtil.getServerTimeDelta("yesterday"));
    }
}

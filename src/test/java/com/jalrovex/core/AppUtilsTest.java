/*
 * Pins down the input checks and formatting helpers: mobile and ID card validity, Chinese
 * detection, the case of MD5 hex output and countdown text.
 */
package com.jalrovex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void mobileMustBeElevenDigitsStartingWith13To19() {
        assertTrue(AppUtils.isValidMobile("13812345678"));
        assertTrue(AppUtils.isValidMobile("19912345678"));
        // A second digit of 2 fails, and so do ten or twelve digits, a letter, a leading space and
        // null.
        assertFalse(AppUtils.isValidMobile("12812345678"));
        assertFalse(AppUtils.isValidMobile("1381234567"));
        assertFalse(AppUtils.isValidMobile("138123456789"));
        assertFalse(AppUtils.isValidMobile("1381234567a"));
        assertFalse(AppUtils.isValidMobile(" 13812345678"));
        assertFalse(AppUtils.isValidMobile(null));
    }

    @Test
    public void idCardNeedsFifteenDigitsOrEighteenWithRightCheckDigit() {
        assertTrue(AppUtils.isValidIdCard("11010519491231002X"));
        assertTrue(AppUtils.isValidIdCard("11010519491231002x"));
        assertTrue(AppUtils.isValidIdCard("440524188001010014"));
        assertTrue(AppUtils.isValidIdCard("110105491231002"));
        // Differs from the first valid number only in its last character, so the check digit alone
        // makes it fail.
        assertFalse(AppUtils.isValidIdCard("110105194912310021"));
        assertFalse(AppUtils.isValidIdCard("440524188001010015"));
        // Seventeen characters fail on length; X is accepted only as the last of 18 characters, in
        // either case, and not in a 15-digit number.
        assertFalse(AppUtils.isValidIdCard("11010519491231002"));
        assertFalse(AppUtils.isValidIdCard("1101051949123100X"));
        assertFalse(AppUtils.isValidIdCard("11010549123100X"));
        assertFalse(AppUtils.isValidIdCard(null));
    }

    @Test
    public void passwordWithChineseIsCaught() {
        assertTrue(AppUtils.containsChinese("abc中123"));
        assertTrue(AppUtils.containsChinese("密码"));
        assertFalse(AppUtils.containsChinese("abc123!@#"));
        assertFalse(AppUtils.containsChinese(null));
    }

    @Test
    public void loginDigestIsMd5HexUpperOnlyWhenAsked() {
        // The same hex digits come back in lower case by default and in upper case when the flag
        // is true.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.md5Hex("abc", false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AppUtils.md5Hex("abc", true));
    }

    @Test
    public void countdownShowsDaysOnlyFromOneDayOn() {
        // 26 h 3 min 4 s is one day plus 2 h 3 min; once days show, the seconds are dropped.
        assertEquals("1天02时03分", AppUtils.formatCountdown(((26 * 60 + 3) * 60 + 4) * 1000L));
        // One millisecond short of a day truncates to 23:59:59; negative times show all zeros.
        assertEquals("23时59分59秒", AppUtils.formatCountdown(86399999L));
        assertEquals("00时00分00秒", AppUtils.formatCountdown(-5000));
    }
}

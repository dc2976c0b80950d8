/*
 * Reversibly encodes a gesture password. encode turns the text into UTF-8 bytes, XORs byte i with
 * KEY[i % 8] and writes each result as two lowercase hex digits. decode reads the hex pairs back,
 * XORs them with the same key bytes and rebuilds the string, so decode(encode(s)) gives s again.
 */
package com.crypto.lib.codec;

/** 手势密码的可逆编码: 与固定密钥逐字节异或后转成十六进制
 */
public final class PasswordCodec {

    /**
     * The key repeats every 8 bytes: input byte 8 reuses KEY[0], byte 9 reuses KEY[1], and so on.
     */
    private static final byte[] KEY = {0x31, 0x1c, 0x60, 0x3c, 0x39, 0x3B, 0x49, 0x36};

    /**
     * A null input gives "", and each input byte becomes two hex chars, so a 3-byte text yields a
     * 6-char code.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xff keeps the value in 0..255, so %02x always prints exactly two digits.
            sb.append(String.format("%02x", (bytes[i] ^ KEY[i % KEY.length]) & 0xff));
        }
        return sb.toString();
    }

    /** encode的逆运算; 空值或不是encode结果时返回"" */
    public static String decode(String code) {
        // An odd length can't be split into whole hex pairs, so it is rejected before any parsing.
        if (code == null || code.length() % 2 != 0) {
            return "";
        }
        byte[] bytes = new byte[code.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                // A pair that is not valid hex makes parseInt throw, and the catch below turns
                // that into "".
                bytes[i] = (byte) (Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16) ^ KEY[i % KEY.length]);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

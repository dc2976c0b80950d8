/*
 * Round-trips digit and Chinese passwords through encode and decode and checks that no stored form
 * contains its plain text; null, empty and malformed stored values all decode to "".
 */
package com.crypto.lib.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PasswordCodecTest {

    @Test
    public void decodeUndoesEncodeAndToleratesNothingStored() {
        for (String p : new String[] {"0", "01258", "876543210", "手势"}) {
            String stored = PasswordCodec.encode(p);
            assertFalse(stored.contains(p));
            assertEquals(p, PasswordCodec.decode(stored));
        }
        assertEquals("", PasswordCodec.decode(null));
        assertEquals("", PasswordCodec.decode(""));
        assertEquals("", PasswordCodec.decode("zz1"));
    }
}

/*
 * Checks the byte frames that Protocol's request builders return against fixed arrays, then the
 * hex and number conversions found in BluetoothService, MainActivity and Protocol, running under
 * Robolectric.
 */
package com.quavotix.my_therapy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void requestBuildersWriteTheirArgumentsIntoCopies() {
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x0A, (byte) 0xFF, 0x00}, Protocol.req_get_version());
        // Only the low byte of the mode reaches the payload, so 0x1FF comes out as 0xFF.
        assertEquals((byte) 0xFF, Protocol.req_set_mode(0x1FF)[Protocol.INDEX_PAYLOAD1]);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x03, 0x00, 0x01, 0x00, 0x0A, (byte) 0xFF, 0x01, 0x02}, Protocol.req_set_mode(2));
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x03, 0x00, 0x01, 0x00, 0x1D, 0x0A, 0x03, 0x05}, Protocol.req_set_eq(5));
        // Each four-digit hex string becomes two bytes at the end of the frame: "0123" gives 0x01
        // 0x23 and "00FF" gives 0x00 0xFF. In the next call, empty strings leave those four bytes
        // zero.
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x03, 0x00, 0x04, 0x00, 0x0A, (byte) 0xFF, 0x12, 0x01, 0x23, 0x00, (byte) 0xFF},
                Protocol.req_thd_set("0123", "00FF"));
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x03, 0x00, 0x04, 0x00, 0x0A, (byte) 0xFF, 0x12, 0x00, 0x00, 0x00, 0x00},
                Protocol.req_thd_set("", ""));
    }

    @Test
    public void hexHelpersConvertBothWays() {
        assertEquals("0A A5 FF", BluetoothService.byte2HexStr(new byte[]{0x0A, (byte) 0xA5, (byte) 0xFF}));
        assertEquals("", BluetoothService.byte2HexStr(new byte[0]));
        assertArrayEquals(new byte[]{0x10, (byte) 0xA0, 0x00, 0x00}, BluetoothService.HexStr2byte("1A"));
        // Two hex digits make one byte. Protocol's parser also takes lowercase digits.
        assertArrayEquals(new byte[]{0x1A, 0x2B}, MainActivity.HexStr2byte("1A2B"));
        assertArrayEquals(new byte[]{0x1A, 0x2B}, Protocol.HexStr2byte("1a2b"));

        MainActivity main = new MainActivity();
        assertEquals(255, main.convertHexToInt("FF"));
        // The sixteen digits are read as the 64 bits of an IEEE 754 double, so 3FF0... is 1.0, and
        // C000..., whose sign bit is set, is -2.0.
        assertEquals(1.0, main.convertHexToDouble("3FF0000000000000"), 0);
        assertEquals(-2.0, main.convertHexToDouble("C000000000000000"), 0);
        // Sixteen digits with the top bit set wrap to a negative long, where Long.parseLong with
        // radix 16 would throw.
        assertEquals(Long.MIN_VALUE, MainActivity.parseUnsignedHex("8000000000000000"));
        assertEquals(0x7FFL, MainActivity.parseUnsignedHex("7FF"));
        assertEquals(36.5, MainActivity.toDouble(ByteBuffer.allocate(8).putDouble(36.5).array()), 0);
    }
}

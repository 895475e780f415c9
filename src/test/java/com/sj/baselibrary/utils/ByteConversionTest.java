/*
 * Plain JUnit checks, without Robolectric, of the byte-order helpers in ByteUtils, FeiShaUtils and
 * ConvertUtils and of the unit conversions. Most cases pair a little-endian helper with a
 * big-endian one on the same bytes, so a swapped order shows up as a reversed value.
 */
package com.sj.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteConversionTest {

    @Test
    public void littleEndianRoundTripsAndBigEndianVariants() {
        byte[] le = ByteUtils.intToBytes(0x12345678);
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, le);
        // Offset 1 skips the leading 0, and the next four bytes are read little-endian.
        assertEquals(0x12345678, ByteUtils.bytesToInt(new byte[]{0, 0x78, 0x56, 0x34, 0x12}, 1));
        // bytesToInt2 reads big-endian, so the little-endian bytes come back reversed as
        // 0x78563412.
        assertEquals(0x78563412, ByteUtils.bytesToInt2(le, 0));
        assertEquals((short) -2, ByteUtils.byteToShort(ByteUtils.shortToBytes((short) -2)));
        // byte2Short reads big-endian: {1,2} gives 0x0102.
        assertEquals((short) 0x0102, ByteUtils.byte2Short(new byte[]{1, 2}));
        // The byte is read unsigned, so 0xFF gives 255 rather than -1.
        assertEquals(255, ByteUtils.byteToInt((byte) 0xFF));
        // 255 divided by 10 gives 25.5.
        assertEquals(25.5f, ByteUtils.toFloat((byte) 0xFF), 0f);
    }

    @Test
    public void unitConversions() {
        // 10 m times 3.281 gives 32.81 ft; 10 m/s times 3.6 gives 36 km/h.
        assertEquals(32.81f, ByteUtils.toFeet(10), 0.001f);
        assertEquals(36f, ByteUtils.toKMH(10), 0.001f);
    }

    @Test
    public void feiShaAndConvertUtilsHelpers() {
        assertEquals(0x12345678, FeiShaUtils.bytesToInt(new byte[]{0x78, 0x56, 0x34, 0x12}, 0));
        assertEquals((short) 0x1234, FeiShaUtils.byte2Short(new byte[]{0x12, 0x34}));
        // On the same bytes, byteToShort reads little-endian while byte2Short reads big-endian.
        assertEquals((short) 0x3412, FeiShaUtils.byteToShort(new byte[]{0x12, 0x34}));
        assertArrayEquals(new byte[]{0x34, 0x12}, FeiShaUtils.shortToBytes((short) 0x1234));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, FeiShaUtils.intToBytes(0x01020304));
        assertEquals(25.5f, FeiShaUtils.toFloat((byte) 0xFF), 0f);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteUtils.intToBytes2(0x01020304));
        // The value is shown with one decimal, so 2.46 rounds to "2.5".
        assertEquals("2.5", ByteUtils.showFloat(2.46f));
        assertEquals((short) 0x1234, ConvertUtils.byte2Short(new byte[]{0x12, 0x34}));
    }

    /**
     * The 18 sensor-log values (0x09) are signed little-endian 16-bit.
     */
    @Test
    public void convertUtilsReadsSignedLittleEndian() {
        // The bytes {0, FF} read little-endian give 0xFF00, which as a signed 16-bit value is
        // -256.
        assertEquals(-256, ConvertUtils.byte2Int(new byte[]{0, (byte) 0xFF}));
        // The bytes {80, 01} give 0x0180, which is 384. The sign bit is clear here, so the value
        // stays positive.
        assertEquals(0x0180, ConvertUtils.byte2Int(new byte[]{(byte) 0x80, 0x01}));
    }
}

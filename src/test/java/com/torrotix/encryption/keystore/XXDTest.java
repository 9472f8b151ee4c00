/*
 * Checks XXD's hex dump layout: an eight-digit hex offset, then the bytes in four-digit groups, 16
 * per line.
 */
package com.torrotix.encryption.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Formatter;

import org.junit.jupiter.api.Test;

class XXDTest
{
    @Test
    void formatsSixteenBytesPerLine()
    {
        byte[] data = new byte[18];
        for (int i = 0; i < data.length; ++i)
        {
            // i * 15 gives 0x00 up to 0xff, so bytes 16 and 17 are f0 and ff.
            data[i] = (byte)(i * 15);
        }
        assertEquals(String.format("00000000: 000f 1e2d 3c4b 5a69 7887 96a5 b4c3 d2e1%n"
                + "00000010: f0ff %n"), format(data));
        assertEquals(String.format("00000000: 000f 1e2d 3c4b 5a69 7887 96a5 b4c3 d2e1%n"),
                format(Arrays.copyOf(data, 16)));
        // Empty input still ends with one line break.
        assertEquals(String.format("%n"), format(new byte[0]));
    }

    private static String format(byte[] data)
    {
        Formatter fmt = new Formatter();
        new XXD().format(fmt, data);
        return fmt.toString();
    }
}

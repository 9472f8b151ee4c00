/*
 * Writes a hex dump: each line holds 16 bytes after an eight-digit hex offset, with bytes grouped
 * in pairs.
 */
package com.torrotix.encryption.keystore;

import java.util.Formatter;

class XXD
{
    public void format(Formatter out, byte[] data)
    {
        boolean atEol = false;
        for (int j = 0; j < data.length; ++j)
        {
            atEol = false;
            if (j % 16 == 0)
            {
                out.format("%08x: ", j);
            }
            out.format("%02x", data[j] & 0xFF);
            if ((j + 1) % 16 == 0)
            {
                out.format("%n");
                atEol = true;
            }
            else if ((j + 1) % 2 == 0)
            {
                out.format(" ");
            }
        }
        // Ends a partial last line. For example, 3 bytes give "00000000: 0102 03", and empty data
        // gives one bare newline.
        if (!atEol)
        {
            out.format("%n");
        }
    }
}

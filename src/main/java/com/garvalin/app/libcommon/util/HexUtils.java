/*
 * Converts a hexadecimal string into bytes, two characters per byte.
 */
package com.garvalin.app.libcommon.util;

public class HexUtils {

    private static final String TAG = HexUtils.class.getSimpleName();

    private HexUtils() {
    }

    /**转换16进制至二进制*/
    public static byte[] hexToBytes(String sHex) {
        if (sHex == null) {
            return null;
        }
        int i, j, n = sHex.length();
        byte b[] = new byte[n >> 1];
        char t[] = new char[2];

        // For example, "1aff" gives {0x1a, (byte) 0xff = -1}. An odd-length string throws
        // StringIndexOutOfBoundsException at charAt(i + 1), and a non-hex character throws
        // NumberFormatException.
        for (i = 0, j = 0; i < n; i += 2, j++) {
            t[0] = sHex.charAt(i);
            t[1] = sHex.charAt(i + 1);
            b[j] = (byte) Integer.parseInt(new String(t), 16);
        }

        return b;
    }
}

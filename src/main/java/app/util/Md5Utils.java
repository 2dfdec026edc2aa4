/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or
 * null if the digest cannot be computed.
 */
package app.util;

import java.security.MessageDigest;

public class Md5Utils {

    public final static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(final byte[] data) {
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(data);

            byte[] digest = mdTemp.digest();
            char str[] = new char[16 * 2];

            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = digest[i];
                // The high nibble is written first, then the low one, so a byte 0xAB becomes "ab".
                // The mask also clears the sign bits that >>> brings into the widened int.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return null;
        }
    }
}

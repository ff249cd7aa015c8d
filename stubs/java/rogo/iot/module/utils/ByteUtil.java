// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.utils;

public class ByteUtil {
    /**
     * Two hex digits a byte: "0403" gives {4, 3}.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The first two bytes as a big-endian unsigned short: {4, 3} gives 1027.
     */
    public static int getUShort(byte[] bytes) {
        return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
    }
}

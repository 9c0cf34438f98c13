package com.tornerel.tax;

/**
 * Stand-in for the string decoder that the code calls but does not hold. It does not
 * decode: each call returns a placeholder made from the bytes it is given, not from their
 * meaning: the letter "s", then the hex of the key bytes, then the hex of the data bytes. The
 * placeholder is never empty and serves as a file, key or column name.
 */
public final class StringDecoder {

    /**
     * Each byte becomes two lowercase hex digits, key bytes first and data bytes after. For
     * example, key {1} and data {10, -1} give "s010aff".
     */
    public static String decrypt(byte[] key, byte[] data) {
        StringBuilder placeholder = new StringBuilder("s");
        appendHex(placeholder, key);
        appendHex(placeholder, data);
        return placeholder.toString();
    }

    /**
     * Gives the same result as decrypt for the same bytes.
     */
    public static String decode(byte[] key, byte[] data) {
        return decrypt(key, data);
    }

    private static void appendHex(StringBuilder out, byte[] bytes) {
        for (byte b : bytes) {
            // The 0xff mask makes the byte an int from 0 to 255, so -1 prints as ff.
            out.append(String.format("%02x", b & 0xff));
        }
    }

    /**
     * Both nested classes pass straight to StringDecoder.decrypt.
     */
    public static final class StringDecryptor {
        public static String decrypt(byte[] key, byte[] data) {
            return StringDecoder.decrypt(key, data);
        }
    }

    public static final class Decryptor {
        public static String decrypt(byte[] key, byte[] data) {
            return StringDecoder.decrypt(key, data);
        }
    }
}

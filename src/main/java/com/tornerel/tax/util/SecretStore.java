package com.tornerel.tax.util;

import com.tornerel.tax.StringDecoder;

/**
 * The report key and IV. They are hidden secrets like the code's strings, and the project holds
 * none of their bytes: decode gives the decoder stand-in's placeholder.
 */
public class SecretStore {
    public static final byte[] masterKey = {};
    public static final byte[] firstSecret = {};
    public static final byte[] secondSecret = {};

    /**
     * The key comes first, then the secret, in the order StringDecoder.decode takes them.
     */
    public static String decode(byte[] key, byte[] secret) {
        return StringDecoder.decode(key, secret);
    }
}

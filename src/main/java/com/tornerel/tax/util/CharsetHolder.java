/*
 * Loads charset when the class is initialised, after a series of StringDecryptor.decrypt calls
 * whose results are thrown away and run only for whatever effect that method has. Charset.forName
 * throws if the name is unsupported or malformed, and because that happens in the static
 * initialiser, the first use of the class fails with ExceptionInInitializerError and every later
 * use with NoClassDefFoundError. Any code reading charset therefore depends on this whole block
 * succeeding.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringDecoder.StringDecryptor;

import java.nio.charset.Charset;

public class CharsetHolder {
    public static final Charset charset;

    static {
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 184, 103});
        StringDecryptor.decrypt(new byte[0], new byte[]{});
        StringDecryptor.decrypt(new byte[0], new byte[]{29, 110});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 188, 20});
        StringDecryptor.decrypt(new byte[0], new byte[]{});
        StringDecryptor.decrypt(new byte[0], new byte[]{46, 83});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 231, 96});
        StringDecryptor.decrypt(new byte[0], new byte[]{});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 198, (byte) 205});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 140, 98});
        StringDecryptor.decrypt(new byte[0], new byte[]{});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 220, 117});
        StringDecryptor.decrypt(new byte[0], new byte[]{});
        StringDecryptor.decrypt(new byte[0], new byte[]{3, 60});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 196, 39});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 144, 127});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 156, (byte) 221});
        StringDecryptor.decrypt(new byte[0], new byte[]{28, 105});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 243, 67});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 166, 96});
        StringDecryptor.decrypt(new byte[0], new byte[]{});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 255, 11});
        StringDecryptor.decrypt(new byte[0], new byte[]{61, 123});
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 185, 82});
        charset = Charset.forName(StringDecryptor.decrypt(new byte[0], new byte[]{}));
        // The returned Charset is discarded, but the lookup can still throw and fail class
        // initialisation.
        Charset.forName(StringDecryptor.decrypt(new byte[0], new byte[]{}));
    }
}

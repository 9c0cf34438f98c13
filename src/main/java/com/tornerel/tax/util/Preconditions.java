/*
 * Null checks that either throw NullPointerException (requireNonNull) or log the problem and
 * return false (LenientCheck).
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.log.LogUtil;

import java.util.IllegalFormatException;

public final class Preconditions {

    public static void requireNonNull(Object ref) {
        checkNotNull(ref, true, StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x13 , 0x50}), "");
    }

    public static void requireNonNull(Object ref, String message) {
        checkNotNull(ref, true, message, "");
    }

    /**
     * The message is formatted only when ref is null, so a passing check costs nothing.
     * String.valueOf turns a null message into "null". Example: "%s missing" with argument "id"
     * gives "id missing". On a bad format string the error is logged and the unformatted message
     * is kept. Extra arguments, such as the "" passed by the wrappers, are ignored by
     * String.format.
     */
    public static boolean checkNotNull(Object ref, boolean strictCheck, String message, Object... arguments) {
        if (ref != null) {
            return true;
        }
        try {
            message = String.format(String.valueOf(message), arguments);
        } catch (IllegalFormatException e) {
            LogUtil.d(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x4b , 0x70}), StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0xb , 0x47}) + e.getMessage());
        }

        if (strictCheck) {
            throw new NullPointerException(message);
        } else {
            LogUtil.d(StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0x87 , (byte) 0xde}), message);
            return false;
        }
    }

    public static final class LenientCheck {

        public static boolean checkNotNullQuietly(Object target) {
            return checkNotNull(target, false, StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0x8f , (byte) 0x9b}), "");
        }
    }
}

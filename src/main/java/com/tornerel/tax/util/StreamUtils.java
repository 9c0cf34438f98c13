/*
 * Reads a whole input stream into one string in a given charset, returning null if anything goes
 * wrong.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StreamUtils {

    public static final String TAG = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0x95 , (byte) 0xe2});

    /**
     * Lines are joined with '\n' and no trailing newline is added, so "a\r\nb\n" becomes "a\nb".
     * Errors as well as exceptions are caught and turned into a null result. The finally block
     * closes the reader, which also closes the wrapped stream, so callers must not reuse it.
     */
    public static String readToString(InputStream inputStream, Charset charset) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, charset);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(inputStreamReader);
            String str = br.readLine();
            while (str != null) {
                sb.append(str);
                str = br.readLine();
                if (str != null) {
                    sb.append('\n');
                }
            }
            return sb.toString();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}

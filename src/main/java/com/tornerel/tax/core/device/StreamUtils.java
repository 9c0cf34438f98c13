package com.tornerel.tax.core.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import com.tornerel.tax.StringDecoder;

public class StreamUtils {

    static {
        StringDecoder.decrypt(new byte[]{}, new byte[]{-65, 82});
    }

    public static String readText(InputStream inputStream, Charset charset)  {
        Reader reader = null;
        String text = null;
        try {
            reader = new InputStreamReader(inputStream, charset);
            StringBuilder result = new StringBuilder();
            BufferedReader textReader = new BufferedReader(reader);
            String line = textReader.readLine();
            while (line != null) {
                result.append(line);
                line = textReader.readLine();
                if (line != null) {
                    result.append('\n');
                }
            }
            text = result.toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;

    }
}

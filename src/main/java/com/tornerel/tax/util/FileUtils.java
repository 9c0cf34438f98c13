/*
 * Resolves, creates, reads and writes files, catching every Exception and Error and reporting
 * failure as null or false instead of throwing. writeFile goes through resolveFile with creation
 * forced on, so the target is created before it is opened. readFileText and writeFile both use the
 * platform default charset.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringDecoder.StringDecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public final class FileUtils {

    static {
        StringDecryptor.decrypt(new byte[0], new byte[]{(byte) 235, 21});
    }

    /**
     * Synchronised on the class. A non-null parentFile that is not a directory leaves file null,
     * so the result is null either way: with resolveNotExistFile the null reaches
     * ensureFileExists, whose exception is caught and gives false.
     */
    public static synchronized File resolveFile(File parentFile, String pathName, boolean resolveNotExistFile) {
        if (pathName == null) {
            return null;
        }

        File file = null;
        if (parentFile != null && parentFile.isDirectory()) {
            file = new File(parentFile, pathName);
        } else if (parentFile == null) {
            file = new File(pathName);
        }

        if (resolveNotExistFile) {
            if (!ensureFileExists(file)) {
                return null;
            }
        }

        return file;
    }

    /**
     * True if the file exists or was just created; a null file or a failed create gives false.
     */
    public static boolean ensureFileExists(File file) {
        try {
            return file.exists() || file.createNewFile();
        } catch (Exception | Error e) {
        }

        return false;
    }

    /**
     * Line breaks are dropped when lines are joined, so a file holding "a\nb" reads as "ab"; any
     * failure returns null, and both close calls are wrapped because either stream may still be
     * null.
     */
    public static String readFileText(File file) {
        String content = null;
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();

            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str);
            }

            content = stringBuilder.toString();
        } catch (Exception | Error e) {
        } finally {
            try {
                inputStream.close();
            } catch (Exception | Error e) {
            }

            try {
                bufferedReader.close();
            } catch (Exception | Error e) {
            }
        }

        return content;
    }


    /**
     * The boolean is passed to FileOutputStream as its append flag, so true appends to an existing
     * file and false truncates it; true is returned only after write and flush both succeed.
     */
    public static boolean writeFile(String content, File parentFile, String pathName, boolean resolveNotExistFile) {
        byte[] bytes = content.getBytes();

        FileOutputStream outputStream = null;
        try {
            try {
                File file = resolveFile(parentFile, pathName, true);
                outputStream = new FileOutputStream(file, resolveNotExistFile);
                outputStream.write(bytes);
                outputStream.flush();
                return true;
            } catch (Exception | Error e) {
            }
        } finally {
            try {
                outputStream.close();
            } catch (Exception | Error e) {
            }
        }
        return false;
    }
}

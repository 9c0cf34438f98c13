package com.tornerel.tax.common.env.check;

import com.tornerel.tax.StringDecoder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileScanner {
    public static String prefix = StringDecoder.decrypt(new byte[]{}, new byte[]{-79, 115});

    /**
     * Returns true if the first line that starts with the prefix carries a positive number after it.
     */
    public static boolean isPrefixValuePositive() {
        BufferedReader reader = null;
        boolean ret = false;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    StringDecoder.decrypt(new byte[]{}, new byte[]{123, -51}))), 1000);
            String str;
            while ((str = reader.readLine()) != null) {
                if (str.length() > prefix.length() && str.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
                    ret = Integer.decode(str.substring(prefix.length() + 1).trim()) > 0;
                    break;
                }
            }
        } catch (Exception e) {
            // ignored
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Skips the header line, then looks for a record with a non-zero value whose key
     * equals the key of the first record with a zero value.
     */
    public static boolean hasMatchingRecord() {
        BufferedReader reader = null;
        boolean ret = false;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    StringDecoder.decrypt(new byte[]{}, new byte[]{-88, 89}))), 1000);
            reader.readLine();
            String s;
            ArrayList<LineRecord> list = new ArrayList<>();
            while ((s = reader.readLine()) != null) {
                list.add(LineRecord.parse(s.split(
                        StringDecoder.decrypt(new byte[]{}, new byte[]{-77, -123}))));
            }
            reader.close();
            int key = -1;
            for (LineRecord record : list) {
                if (record.value == 0) {
                    key = record.key;
                    break;
                }
            }
            if (key != -1) {
                for (LineRecord record : list) {
                    if ((record.value != 0) && (record.key == key)) {
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
        }
        return ret;
    }

    public static class LineRecord {
        public long value;
        public int key;

        public LineRecord(String s1, String s2, String s3) {
            // the first field is only checked to be hexadecimal
            Integer.parseInt(s1, 16);
            this.value = Long.parseLong(s2, 16);
            this.key = Integer.parseInt(s3, 16);
        }

        public static LineRecord parse(String[] s) {
            String s1 = s[1];
            String s2 = s[2];
            String s3 = s[3];
            String s4 = s[4];
            String s5 = s[5];
            String s6 = s[6];
            String s7 = s[7];
            String s8 = s[8];
            String s9 = s[9];
            String s10 = s[10];
            String s11 = s[11];
            String s12 = s[12];
            String s13 = s[13];
            String s14 = s[14];
            return new LineRecord(s1, s2, s3);
        }
    }
}

/*
 * Expands placeholder tokens in a list of strings, using values from a MacroValues object, and
 * returns a new list; the source list is left unchanged.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.core.event.MacroValues;

import java.util.ArrayList;

public class MacroReplacer {

    public static final String macroA = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xcd , 0x41});
    public static final String macroB = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xa6 , 0x11});
    public static final String macroC = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});
    public static final String macroD = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{0x1f , 0x6e});
    public static final String macroE = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{(byte) 0xbe , 0x11});
    public static final String macroF = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});
    public static final String macroG = StringDecoder.StringDecryptor.decrypt(new byte[0x0], new byte[]{});

    /**
     * A null or empty list, or null values, gives null rather than an empty list. The replacements
     * run in a fixed order from A to G, so a value inserted earlier that contains a later token is
     * itself replaced. For example, if macroAValue contains macroB's token, that token then
     * becomes macroBValue. String.replace throws NullPointerException for a null element or a null
     * value.
     */
    public static ArrayList<String> replaceMacros(ArrayList<String> src, MacroValues macroValues) {
        if (src == null
                || macroValues == null
                || src.size() == 0) {
            return null;
        }
        ArrayList<String> dest = new ArrayList<>();
        for (String s : src) {
            s = s.replace(macroA, macroValues.macroAValue);
            s = s.replace(macroB, macroValues.macroBValue);
            s = s.replace(macroC, macroValues.macroCValue);
            s = s.replace(macroD, macroValues.macroDValue);
            s = s.replace(macroE, macroValues.macroEValue);
            s = s.replace(macroF, macroValues.macroFValue);
            s = s.replace(macroG, macroValues.macroGValue);
            dest.add(s);
        }
        return dest;
    }

}

package com.yx.basic.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * Pinyin of Chinese text (ICU's Han-Latin transliteration, without tones); other characters stay.
 */
public final class PinyinUtils {

    private static Transliterator transliterator;

    private PinyinUtils() {
    }

    private static synchronized String toLatin(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }

    private static boolean isHan(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /** The text with each Chinese character as its pinyin, lower case, no spaces. */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(isHan(c) ? toLatin(String.valueOf(c)).replace(" ", "").toLowerCase(Locale.ROOT) : c);
        }
        return sb.toString();
    }

    /** The first letter of each Chinese character's pinyin; other characters stay. */
    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isHan(c)) {
                String latin = toLatin(String.valueOf(c)).trim();
                sb.append(latin.isEmpty() ? c : latin.charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

package com.yx.basic.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.yx.basic.model.optstock.utils.StockUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Number formatting (scale, sign, thousands separators), number parsing, masking and clipboard.
 * A missing value formats as "--".
 */
public final class Utils {

    private static final String EMPTY = "--";
    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)(:\\d{1,5})?$");

    private Utils() {
    }

    private static BigDecimal decimal(Number value) {
        if (value == null) return null;
        double d = value.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) return null;
        return value instanceof Long || value instanceof Integer ? BigDecimal.valueOf(value.longValue())
                : new BigDecimal(Double.toString(d));
    }

    private static String format(Number value, int scale, RoundingMode mode) {
        BigDecimal d = decimal(value);
        return d == null ? EMPTY : d.setScale(Math.max(scale, 0), mode).toPlainString();
    }

    /** The value with scale decimals, rounded half up. */
    public static String reBuildNum(int scale, Number value) {
        return format(value, scale, RoundingMode.HALF_UP);
    }

    public static String reBuildNum(int scale, String value) {
        return isDouble(value) ? reBuildNum(scale, Double.valueOf(value)) : EMPTY;
    }

    /** As reBuildNum, with the trailing zeros of the decimals dropped. */
    public static String reBuildNumWithoutZero(int scale, Number value) {
        BigDecimal d = decimal(value);
        if (d == null) return EMPTY;
        String s = d.setScale(Math.max(scale, 0), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return "-0".equals(s) ? "0" : s;
    }

    /** As reBuildNum, with "+" before a positive value. */
    public static String reBuildNumWidthSign(int scale, Number value) {
        String s = reBuildNum(scale, value);
        return value != null && !EMPTY.equals(s) && new BigDecimal(s).signum() > 0 ? "+" + s : s;
    }

    /** The value cut (not rounded) to scale decimals. */
    public static String reBuildNumNoRounding(int scale, Number value) {
        return format(value, scale, RoundingMode.DOWN);
    }

    private static String withComma(String plain) {
        if (plain == null || EMPTY.equals(plain)) return plain;
        int dot = plain.indexOf('.');
        String intPart = dot < 0 ? plain : plain.substring(0, dot);
        String frac = dot < 0 ? "" : plain.substring(dot);
        boolean neg = intPart.startsWith("-") || intPart.startsWith("+");
        String sign = neg ? intPart.substring(0, 1) : "";
        String digits = neg ? intPart.substring(1) : intPart;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) sb.append(',');
            sb.append(digits.charAt(i));
        }
        return sign + sb + frac;
    }

    /** The number text with thousands separators, its decimals as they are; other text stays. */
    public static String addCommaForNumStr(String value) {
        return isDouble(value) ? withComma(value.trim()) : value;
    }

    /** The value with scale decimals and thousands separators. */
    public static String addCommaForNumStr(int scale, Number value) {
        return withComma(reBuildNum(scale, value));
    }

    /** As addCommaForNumStr; a missing value gives def. */
    public static String addCommaForNumStr(int scale, Number value, String def) {
        return value == null ? def : addCommaForNumStr(scale, value);
    }

    /** The number text with scale decimals and separators; one that is no number gives def. */
    public static String addCommaForNumStr(int scale, String value, String def) {
        return isDouble(value) ? addCommaForNumStr(scale, Double.valueOf(value)) : def;
    }

    public static String addCommaForStr(int scale, String value) {
        return addCommaForNumStr(scale, value, EMPTY);
    }

    /** As addCommaForStr; withSign puts "+" before a positive value. */
    public static String addCommaForStr(int scale, String value, boolean withSign) {
        if (!isDouble(value)) return EMPTY;
        return withComma(withSign ? reBuildNumWidthSign(scale, Double.valueOf(value)) : reBuildNum(scale, Double.valueOf(value)));
    }

    public static String addCommaForLongNum(long value) {
        return withComma(String.valueOf(value));
    }

    /** The value in units of a hundred million, with 2 decimals. */
    public static String formatNumWithHundredMillionKeep2Decimal(double value) {
        return reBuildNum(2, Math.abs(value) / 1e8);
    }

    public static String rebuildStringWithNoneEmpty(String s) {
        return TextUtils.isEmpty(s) ? EMPTY : s;
    }

    public static boolean doubleEqualsZero(Number value) {
        return value == null || Math.abs(value.doubleValue()) < 1e-9;
    }

    public static double doubleValue(Double value) {
        return value == null ? 0d : value;
    }

    public static double stringToDoubleWithZero(String s) {
        return isDouble(s) ? Double.parseDouble(s.trim()) : 0d;
    }

    /** The value rounded up (away from zero) to scale decimals. */
    public static double up(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.UP).doubleValue();
    }

    /** The value cut to scale decimals. */
    public static double down(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.DOWN).doubleValue();
    }

    /** The value rounded half up to scale decimals. */
    public static double round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isNumber(String s) {
        return s != null && s.trim().matches("[-+]?\\d+(\\.\\d+)?");
    }

    public static boolean isDouble(String s) {
        if (TextUtils.isEmpty(s)) return false;
        try {
            double d = Double.parseDouble(s.trim());
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLong(String s) {
        if (TextUtils.isEmpty(s)) return false;
        try {
            Long.parseLong(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isInteger(String s) {
        if (TextUtils.isEmpty(s)) return false;
        try {
            Integer.parseInt(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** An IPv4 address, with an optional port. */
    public static boolean isIp(String s) {
        return s != null && IP.matcher(s).matches();
    }

    public static boolean isValidWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** Market code as the trade server spells it. */
    public static String convertMarketToServer(String market) {
        return StockUtils.convertMarketToServer(market);
    }

    /** The phone number with its middle digits masked. */
    public static String encryptPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) return phone;
        int keep = phone.length() > 8 ? 4 : 3;
        StringBuilder sb = new StringBuilder(phone.substring(0, 3));
        for (int i = 3; i < phone.length() - keep; i++) sb.append('*');
        return sb.append(phone.substring(phone.length() - keep)).toString();
    }

    /** The e-mail address with the middle of its name masked. */
    public static String encryptEmail(String email) {
        if (email == null) return null;
        int at = email.indexOf('@');
        if (at <= 1) return email;
        String name = email.substring(0, at);
        int show = Math.min(3, Math.max(1, name.length() / 3));
        return name.substring(0, show) + "****" + email.substring(at);
    }

    /** True when the text was put on the clipboard. */
    public static boolean CopyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) return false;
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    /** The clipboard's first text, or "". */
    public static CharSequence getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) return "";
        CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text;
    }

    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) return null;
        int comma = base64.indexOf(',');
        byte[] bytes = Base64.decode(comma >= 0 ? base64.substring(comma + 1) : base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

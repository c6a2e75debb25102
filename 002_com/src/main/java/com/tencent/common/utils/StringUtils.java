/*
 * Static string helpers cover null-tolerant equality and parsing with defaults, splitting, hex
 * conversion, byte-size formatting, URL finding and pixel measuring of text. The measuring methods
 * share one lazily made Paint and lock it while they set its size and measure, so concurrent
 * callers never see each other's size. Each typed size overload funnels into
 * getSizeStringByPrecision(long, int).
 */
package com.tencent.common.utils;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** String helpers used across the program: emptiness, parsing, hex, sizes and text measuring. */
public class StringUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?(/[\\w\\-./?%&=#+~:;,@!]*)?", Pattern.CASE_INSENSITIVE);

    /** The Paint used for measuring, made on first use. */
    private static final class Measure {
        /**
         * The holder class is loaded, and this Paint made, only when a measuring method first
         * touches Measure.
         */
        static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isStringEqual(String a, String b) {
        // Two nulls are equal; a null against a non-null is not.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isStringEqualsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static int parseInt(String s, int def) {
        try {
            // Surrounding spaces are trimmed, so " 42 " parses to 42; null or non-numeric text
            // ends in an exception and gives def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float parseFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The words of s split at white space and commas, without empty ones. */
    public static ArrayList<String> removeEmptyStr(String s) {
        ArrayList<String> list = new ArrayList<String>();
        if (s != null) {
            // A run of spaces and commas counts as one separator, so "a, b,,c" gives [a, b, c]; a
            // leading separator yields an empty first piece, which the length check drops.
            for (String part : s.split("[\\s,]+")) {
                if (part.length() > 0) {
                    list.add(part);
                }
            }
        }
        return list;
    }

    /** A time in milliseconds written with a SimpleDateFormat pattern. */
    public static String dataFormatTranslator(long time, String pattern) {
        return new java.text.SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date(time));
    }

    /** Breaks text into lines no wider than width at the given text size; existing breaks stay. */
    public static String getWrapString(String text, int textSize, int width) {
        // Null text or a width of zero or less is returned unchanged.
        if (text == null || width <= 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        // Setting the size and breaking the text must both happen under the lock, or another
        // thread could change PAINT's size between them.
        synchronized (Measure.PAINT) {
            Measure.PAINT.setTextSize(textSize);
            // A limit of -1 keeps trailing empty pieces, so "a\n" splits into two lines and its
            // final break is written back.
            String[] lines = text.split("\n", -1);
            for (int l = 0; l < lines.length; l++) {
                String line = lines[l];
                while (line.length() > 0) {
                    // breakText counts the characters that fit in width; at least 1 is taken, so a
                    // character wider than width still advances and the loop ends.
                    int n = Math.max(1, Measure.PAINT.breakText(line, true, width, null));
                    out.append(line, 0, n);
                    line = line.substring(n);
                    if (line.length() > 0) {
                        out.append('\n');
                    }
                }
                // Puts back the original break between input lines, but none after the last.
                if (l < lines.length - 1) {
                    out.append('\n');
                }
            }
        }
        return out.toString();
    }

    /** Parses a comma-separated list of integers, skipping entries that are not numbers. */
    public static ArrayList<Integer> parseInts(String s) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (isEmpty(s)) {
            return list;
        }
        for (String part : s.split(",")) {
            try {
                // Each piece is trimmed before parsing, so "1, x,3" gives [1, 3].
                list.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    public static String intsToString(ArrayList<Integer> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }

    /** Compares for sorting names in the user's language (Chinese by pinyin), null first. */
    public static int compareString(String a, String b) {
        if (a == null || b == null) {
            // Null sorts before any string, and two nulls compare equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // A Collator is fetched on each call, so the current default locale is always used.
        return java.text.Collator.getInstance(Locale.getDefault()).compare(a, b);
    }

    public static boolean isNumeric(String s) {
        // Only the digits 0-9 count, so "-1" and "1.5" give false, as do null and "".
        return !isEmpty(s) && s.matches("\\d+");
    }

    public static boolean isChinese(char c) {
        // The range is the CJK Unified Ideographs block, U+4E00 to U+9FA5.
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    public static boolean haveChineseChar(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (isChinese(s.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when every character is printable (no control characters other than white space). */
    public static boolean isCanPrintString(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Tab, newline and carriage return are control characters but also white space, so
            // they pass.
            if (Character.isISOControl(c) && !Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    public static String removeNextLine(String s) {
        return s == null ? null : s.replace("\r", "").replace("\n", "");
    }

    /** Cuts s to at most len characters, marking a cut with "...". */
    public static String trunc(String s, int len) {
        if (s == null || s.length() <= len) {
            return s;
        }
        // The result can be len + 3 characters long, e.g. trunc("abcdef", 3) gives "abc...".
        return s.substring(0, len) + "...";
    }

    public static String byteToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits, so the byte 0xAB (-85) gives 'A' from
            // (b >> 4) & 0xf = 10 and 'B' from b & 0xf = 11.
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        // Odd lengths give null, since every byte needs two hex digits.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair is read in base 16 and narrowed, so "ff" becomes 255 and is stored as the
            // byte -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The URLs found in a text, in order. */
    public static ArrayList<String> getStringUrl(String text) {
        ArrayList<String> urls = new ArrayList<String>();
        if (text != null) {
            Matcher m = URL_PATTERN.matcher(text);
            // find() scans left to right without overlap, so the URLs come out in text order.
            while (m.find()) {
                urls.add(m.group());
            }
        }
        return urls;
    }

    /** A local path as a file URL; a file URL or an empty value is returned as it is. */
    public static String getUrlFromLocalFile(String path) {
        if (isEmpty(path) || path.startsWith("file://")) {
            return path;
        }
        return "file://" + path;
    }

    /** The file name of a qvod://size|hash|name| link, or null for other links. */
    public static String getQvodVideoName(String url) {
        if (url == null || !url.toLowerCase(Locale.US).startsWith("qvod://")) {
            return null;
        }
        String[] parts = url.substring(7).split("\\|");
        return parts.length >= 3 && parts[2].length() > 0 ? parts[2] : null;
    }

    public static String getSizeString(long size) {
        return getSizeStringByPrecision(size, 2);
    }

    public static String getSizeString(int size) {
        return getSizeString((long) size);
    }

    public static String getSizeString(float size) {
        // The cast drops any fraction of a byte.
        return getSizeString((long) size);
    }

    public static String getSizeStringByPrecision(int size, int precision) {
        return getSizeStringByPrecision((long) size, precision);
    }

    public static String getSizeStringByPrecision(float size, int precision) {
        return getSizeStringByPrecision((long) size, precision);
    }

    /** A byte count as B, KB, MB or GB with the given number of decimals above bytes. */
    public static String getSizeStringByPrecision(long size, int precision) {
        // A negative size is shown as "0B".
        if (size < 0) {
            size = 0;
        }
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB; 1536 gives 1.5 and
        // "1.50KB" at precision 2, while 3 * 1024^5 stays in TB as 3072.00TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps '.' as the decimal mark whatever the device's locale is.
        return String.format(Locale.US, "%." + precision + "f", value) + units[unit];
    }

    public static String getFileSizeString(long size) {
        return getSizeStringByPrecision(size, 1);
    }

    public static String getDownloadSizeString(long size) {
        return getSizeStringByPrecision(size, 1);
    }

    public static String getSaveFlowSizeString(long size) {
        return getSizeStringByPrecision(size, 1);
    }

    public static String getSkinSizeString(long size) {
        return getSizeStringByPrecision(size, 1);
    }

    public static String getSpeedString(float bytesPerSecond) {
        // The cast drops the fraction, so 2048.7 gives "2.0KB/s".
        return getSizeStringByPrecision((long) bytesPerSecond, 1) + "/s";
    }

    public static int getStringWidth(String s, float textSize) {
        if (s == null) {
            return 0;
        }
        synchronized (Measure.PAINT) {
            Measure.PAINT.setTextSize(textSize);
            // Rounded up like GdiMeasureImpl, so 10.2 px gives 11.
            return (int) Math.ceil(Measure.PAINT.measureText(s));
        }
    }

    public static int getStringHeight(float textSize) {
        synchronized (Measure.PAINT) {
            Measure.PAINT.setTextSize(textSize);
            Paint.FontMetrics fm = Measure.PAINT.getFontMetrics();
            // Ascent is negative above the baseline, so descent minus ascent is the full line
            // height.
            return (int) Math.ceil(fm.descent - fm.ascent);
        }
    }

    /** Cuts text so that it and a trailing "..." fit in width; text that fits is returned whole. */
    public static String textCutoff(String text, Paint paint, int width) {
        // Uses the caller's Paint as it is set: no lock is taken and its text size is not changed.
        if (text == null || paint.measureText(text) <= width) {
            return text;
        }
        String dots = "...";
        // The dots' width is taken off the budget; Math.max keeps the budget at zero when width is
        // narrower than the dots, and then no characters are kept and only "..." remains.
        int n = paint.breakText(text, true, Math.max(0, width - paint.measureText(dots)), null);
        return text.substring(0, n) + dots;
    }
}

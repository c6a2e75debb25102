/*
 * Turns server update text with markup into display strings, and formats size values.
 * parseUpdateText first handles the <qbd> block: for type-3 updates on Wi-Fi it keeps the block
 * with its size placeholders filled in, and otherwise it cuts the block out. It then splits off a
 * <wifi> section as a separate hint. formatSize and diffSavingText read sizes given as megabyte
 * strings.
 */
package com.tencent.mtt.browser.update.dialog;

import com.tencent.common.utils.StringUtils;

public class UpdateTextParser {
    public static class ParsedText {
        public String plainText;
        public String wifiHint;
    }

    public static ParsedText parseUpdateText(String source, int updateType, String fullSize, String patchSize, boolean wifiOn) {
        // Empty input gives null, so callers must check the result before reading its fields.
        if (StringUtils.isEmpty(source)) {
            return null;
        }

        ParsedText result = new ParsedText();
        String lowered = source.toLowerCase();
        // Tag positions come from the lowered copy, so the markers are found in any letter case.
        // The block is cut only when both tags were found.
        if (updateType != 3 || !wifiOn) {
            int qbdStart = lowered.indexOf("<qbd>");
            int qbdEnd = lowered.indexOf("</qbd>");
            if (qbdStart != -1 && qbdEnd != -1) {
                source = source.substring(0, qbdStart)
                        + source.substring(qbdEnd + "</qbd>".length(), source.length());
            }
        } else {
            source = source.replace("<qbd>", "")
                    .replace("</qbd>", "")
                    .replace("${diffsize}", formatSize(fullSize))
                    .replace("${fullsize}", formatSize(patchSize))
                    .replace("${savesize}", formatSize(diffSavingText(fullSize, patchSize)));
        }

        // 标签处理后文本长度已变，重新取小写副本
        lowered = source.toLowerCase();
        int wifiStart = lowered.indexOf("<wifi>");
        int wifiEnd = lowered.indexOf("</wifi>");

        // For "New<wifi>Use WiFi</wifi>!", wifiHint is "Use WiFi" and plainText is "New!". Without
        // a closing tag, the hint runs to the end of the text and plainText keeps only what came
        // before <wifi>.
        if (wifiStart != -1) {
            if (wifiEnd == -1) {
                result.wifiHint = source.substring("<wifi>".length() + wifiStart);
            } else {
                result.wifiHint = source.substring("<wifi>".length() + wifiStart, wifiEnd);
            }

            result.plainText = source.substring(0, wifiStart)
                    + source.substring(wifiStart + "<wifi>".length() + result.wifiHint.length()
                            + (wifiEnd != -1 ? "</wifi>".length() : 0), source.length());
        } else {
            result.plainText = source;
            result.wifiHint = "";
        }

        return result;
    }

    public static String formatSize(String sizeText) {
        // sizeText must be non-null. If the lowered text contains "mb", its last two characters
        // are dropped; if it then still contains "m", the last one is dropped. So "12.5MB" and
        // "12.5m" both become "12.5", read as megabytes. Text that fails to parse counts as 0.
        String formatted = sizeText.toLowerCase();
        if (formatted.contains("mb")) {
            formatted = formatted.substring(0, formatted.length() - 2);
        }
        if (formatted.contains("m")) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }

        float size = 0.0f;
        try {
            size = Float.valueOf(formatted).floatValue();
        } catch (Exception e) {}

        return StringUtils.getSizeString(1024.0f * size * 1024.0f);
    }

    /**
     * Returns the second number minus the first with an "M" suffix, after the same unit stripping
     * as formatSize. For example, ("20MB", "35MB") gives "15.0M". If either value fails to parse,
     * the result is "0.0M".
     */
    private static String diffSavingText(String patchSizeText, String fullSizeText) {
        float patchStripped = 0.0f;
        float fullStripped = 0.0f;
        String patch = patchSizeText.toLowerCase();
        String full = fullSizeText.toLowerCase();

        if (patch.contains("mb")) {
            patch = patch.substring(0, patch.length() - 2);
        }
        if (patch.contains("m")) {
            patch = patch.substring(0, patch.length() - 1);
        }
        if (full.contains("mb")) {
            full = full.substring(0, full.length() - 2);
        }
        if (full.contains("m")) {
            full = full.substring(0, full.length() - 1);
        }

        float saved = 0.0f;
        try {
            patchStripped = Float.valueOf(patch).floatValue();
            fullStripped = Float.valueOf(full).floatValue();
            saved = fullStripped - patchStripped;
        } catch (Exception e) {
        }

        return String.valueOf(saved) + "M";
    }
}

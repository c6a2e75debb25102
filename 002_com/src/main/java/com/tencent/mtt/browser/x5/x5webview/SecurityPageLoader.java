/*
 * Builds an HTML warning page from the localized security.html asset by replacing ${...}
 * placeholders. The first pass fills in the escaped URL, file name and check date. When the
 * security manager can turn the analysis data into a SoftAnalyseInfo, a second pass fills the
 * level colour, level text, advice, description and icon. The finished page is returned as an
 * in-memory stream. The result is null for an empty url, a null info, a missing asset or a read
 * error. The info and analysis objects are changed in place as defaults are filled in.
 */
package com.tencent.mtt.browser.x5.x5webview;

import MTT.SoftAnalyseInfo;

import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.security.SecurityInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class SecurityPageLoader {
    public static InputStream loadSecurityPage(String url, SecurityInfo info) {
        InputStream is = null;
        // A null is returned before any asset is opened, so there is nothing to close on this
        // path.
        if (StringUtils.isEmpty(url) || info == null)
            return null;

        InputStream isAsset = null;
        InputStreamReader inreader = null;
        BufferedReader bufReader = null;
        try {
            isAsset = BrowserFileHelper.openLocalizedAsset("security.html");
            if (isAsset == null)
                return null;

            inreader = new InputStreamReader(isAsset, "utf-8");
            bufReader = new BufferedReader(inreader);
            StringBuilder strBuilder = new StringBuilder();
            String strLine;

            // readLine strips line breaks, so the template lines are joined without newlines
            // before the placeholders are replaced.
            while ((strLine = bufReader.readLine()) != null) {
                strBuilder.append(strLine);
            }

            String template = strBuilder.toString();
            // The URL goes through htmlText, so any markup, $ or \ in it appears literally in the
            // page.
            String page = template.replaceAll("\\$\\{address\\}", htmlText(url));
            if (null != info) {
                // A null file name is written back into info as "", so the replacement below
                // always has a string.
                info.fileName = (null == info.fileName) ? "" : info.fileName;

                String dateStr;
                // A check date of zero or less is stored as 0 and shown as a fixed resource
                // string. A positive value is formatted with the date pattern from another
                // resource.
                if (info.checkDate <= 0) {
                    info.checkDate = 0;
                    dateStr = ResourceHelper.getStringById(R.string.o6);
                } else {
                    dateStr = new SimpleDateFormat(ResourceHelper.getStringById(R.string.o7)).format(new Date(info.checkDate));
                }

                page = page.replaceAll("\\$\\{fileName\\}", htmlText(info.fileName)).replaceAll("\\$\\{checkDate\\}", dateStr);

                // Without analysis data, or with no analysis found, the level, advice, description and
                // icon placeholders stay in the page unreplaced.
                if (info.analyseData != null && info.analyseData.length > 0) {
                    SoftAnalyseInfo internalAnalyse = BrowserEngine.getInstance().getSecurityManager().getSoftAnalyseInfo(info.analyseData);
                    if (internalAnalyse != null) {
                        // Empty analysis texts are filled with default resource strings before
                        // they are substituted into the page.
                        if (StringUtils.isEmpty(internalAnalyse.levelDesc)) {
                            internalAnalyse.levelDesc = ResourceHelper.getStringById(R.string.p);
                        }
                        if (StringUtils.isEmpty(internalAnalyse.checkAdvise)) {
                            internalAnalyse.checkAdvise = ResourceHelper.getStringById(R.string.o8);
                        }
                        if (StringUtils.isEmpty(internalAnalyse.checkDesc)) {
                            internalAnalyse.checkDesc = ResourceHelper.getStringById(R.string.o8);
                        }
                        // A negative safeLevel is clamped to 0, which selects the unknown icon
                        // below.
                        if (internalAnalyse.safeLevel < 0) {
                            internalAnalyse.safeLevel = 0;
                        }
                        // The colour is inserted as a CSS declaration, "color:" followed by the
                        // value returned for the level.
                        page = page
                                .replaceAll(
                                        "\\$\\{levelColor\\}",
                                        "color:"
                                                + BrowserEngine.getInstance().getSecurityManager()
                                                        .getLevelColor(internalAnalyse.safeLevel, true)).replaceAll("\\$\\{level\\}", internalAnalyse.levelDesc)
                                .replaceAll("\\$\\{checkAdvise\\}", internalAnalyse.checkAdvise).replaceAll("\\$\\{checkDesc\\}", internalAnalyse.checkDesc);
                        String iconDir = "file:///android_asset/images/";
                        String iconUrl;
                        // Levels 1, 2 and 3 pick their own icon. Level 0 and any other value use
                        // unknown.png.
                        switch (internalAnalyse.safeLevel) {
                            case 1:
                                iconUrl = iconDir + "safety.png";
                                break;
                            case 2:
                                iconUrl = iconDir + "prudent.png";
                                break;
                            case 3:
                                iconUrl = iconDir + "hazard.png";
                                break;
                            default:
                                iconUrl = iconDir + "unknown.png";
                                break;
                        }
                        page = page.replaceAll("\\$\\{safeIcon\\}", iconUrl);
                    }
                }
            }
            is = new ByteArrayInputStream(page.getBytes());
        } catch (IOException e) {
            // on a read failure null is returned
            is = null;
        } finally {
            // Closing the buffered reader also closes the wrapped reader and the asset stream. Any
            // error from close is ignored, so the built stream is still returned.
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {

            }
        }
        return is;
    }

    /**
     * Escapes HTML, then quotes $ and \ so replaceAll inserts the text literally. For example,
     * "a&b $1" becomes "a&amp;b \$1".
     */
    private static String htmlText(String text) {
        return Matcher.quoteReplacement(TextUtils.htmlEncode(text));
    }
}

package com.tencent.mtt.external.read;

import MTT.LightReadInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.external.news.article.Insets;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ReadUrlHelper {
    /**
     * Mutable and shared by all callers; updateLoadCount() resets it to 15 on 2G and to 20
     * otherwise.
     */
    public static int maxLoadCount = 20;

    /**
     * Any type not listed, including 1 and negative values, maps to 18.
     */
    public static int getCodeForType(int paramInt) {
        int j = 18;
        switch (paramInt) {
            case 0:
                j = 14;
                break;
            case 2:
                j = 19;
                break;
            case 3:
                j = 21;
                break;
        }
        return j;
    }

    /**
     * Scales paramInt by paramLong2 / paramLong1 in float and caps it at the wj dimension. For
     * example, 400 * (600 / 800) gives 300. A zero divisor returns a fixed 300 instead of
     * dividing.
     */
    public static int calcImageWidth(long paramLong1, long paramLong2, int paramInt) {
        if (paramLong1 == 0) {
            return 300;
        }
        paramInt = (int) (paramInt * ((float) paramLong2 / paramLong1));

        int i = ResourceHelper.getDimensionPixelSize(R.dimen.wj);
        if (paramInt > i) {
            paramInt = i;
        }
        return paramInt;
    }

    public static LightReadInfo buildLightReadInfo(String paramString1, String paramString2, String paramString3) {
        LightReadInfo localLightReadInfo = new LightReadInfo();
        paramString1 = UrlUtils.decode(paramString1);
        localLightReadInfo.appId = UrlUtils.getDataFromQbUrl(paramString1, "mttappid");
        localLightReadInfo.label = paramString2;
        localLightReadInfo.cid = UrlUtils.getDataFromQbUrl(paramString1, "cid");
        localLightReadInfo.extra = paramString3;
        localLightReadInfo.type = UrlUtils.getDataFromQbUrl(paramString1, "type");
        return localLightReadInfo;
    }

    /**
     * An empty paramString4 falls back to the URL's cid. A case-insensitive match takes the URL's
     * spelling. Any other value is kept as given.
     */
    public static LightReadInfo buildLightReadInfoWithCid(String paramString1, String paramString2, String paramString3, String paramString4) {
        LightReadInfo localLightReadInfo = new LightReadInfo();
        paramString1 = UrlUtils.decode(paramString1);
        localLightReadInfo.appId = UrlUtils.getDataFromQbUrl(paramString1, "mttappid");
        localLightReadInfo.label = paramString2;
        String str = UrlUtils.getDataFromQbUrl(paramString1, "cid");
        if (TextUtils.isEmpty(paramString4)) {
            paramString4 = str;
        } else if (paramString4.equalsIgnoreCase(str)) {
            paramString4 = str;
        }
        localLightReadInfo.cid = paramString4;
        localLightReadInfo.extra = paramString3;
        localLightReadInfo.type = UrlUtils.getDataFromQbUrl(paramString1, "type");
        return localLightReadInfo;
    }

    /**
     * Null or empty input gives "" and portal URLs give "read_portal". Otherwise this returns the
     * cid query value, so "x?cid=abc&type=1" gives "abc".
     */
    public static String getCidFromUrl(String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            if (ReadManager.isPortalUrl(paramString)) {
                return "read_portal";
            }
        } else {
            return "";
        }
        String str;
        int i;
        // "?cid=" is checked before "&cid=". The +5 below skips either prefix, since both are five
        // characters.
        if (paramString.indexOf("?cid=") != -1) {
            i = paramString.indexOf("?cid=");
        } else if (paramString.indexOf("&cid=") != -1) {
            i = paramString.indexOf("&cid=");
        } else {
            i = -1;
        }
        if (i != -1) {
            str = paramString.substring(i + 5);
            if (!TextUtils.isEmpty(str)) {
                i = str.indexOf("&");
                paramString = str;
                if (i != -1) {
                    paramString = str.substring(0, i);
                }
            } else {
                paramString = "";
            }
        } else {
            paramString = "";
        }
        // Only "%20" is decoded, and the value is trimmed both before and after.
        return paramString.trim().replaceAll("%20", " ").trim();
    }

    public static String buildImageUrl(String paramString, int paramInt1, int paramInt2) {
        // 1014 is handled exactly as 1010.
        if (paramInt1 == 1014) {
            paramInt1 = 1010;
        }
        Insets localInsets;
        // A zero width or height discards both values and uses ReadManager's default picture size.
        // The explicit size always sends r=0.
        if ((paramInt1 != 0) && (paramInt2 != 0)) {
            localInsets = new Insets(paramInt1, paramInt2, ReadManager.getInstance().imageQuality, 0);
        } else {
            localInsets = ReadManager.getInstance().createPicSize();
        }
        if (!TextUtils.isEmpty(paramString)) {
            paramString = appendSizeParams(paramString, localInsets);
        } else {
            paramString = "";
        }
        return paramString;
    }

    /**
     * The cid is appended unencoded. Subtype and newsType are added only when positive, so 0 or
     * negative omits them.
     */
    public static String buildReadUrl(String paramString, int paramInt1, int paramInt2, int paramInt3) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("qb://ext/read?cid=");
        localStringBuilder.append(paramString);
        localStringBuilder.append("&type=");
        localStringBuilder.append(paramInt1);
        localStringBuilder.append("&isPortal=");
        localStringBuilder.append("1");
        if (paramInt2 > 0) {
            localStringBuilder.append("&subtype=");
            localStringBuilder.append(paramInt2);
        }
        if (paramInt3 > 0) {
            localStringBuilder.append("&newsType=");
            localStringBuilder.append(paramInt3);
        }
        return localStringBuilder.toString();
    }

    /**
     * Insets fields map to w=left, h=top, q=right, r=bottom. stripImageParams() relies on "&w="
     * coming first.
     */
    public static String appendSizeParams(String paramString, Insets paramInsets) {
        StringBuilder localStringBuilder = new StringBuilder();
        try {
            // Input that neither starts with nor contains "http" leaves the builder empty. The
            // size parameters are then skipped and "" is returned.
            if ((!TextUtils.isEmpty(paramString)) && (!paramString.startsWith("http"))) {
                // drop any prefix before the actual http url
                int i = paramString.indexOf("http");
                if (i != -1) {
                    localStringBuilder.append(paramString.substring(i));
                }
            } else {
                localStringBuilder.append(paramString);
            }
            if ((paramInsets != null) && (!TextUtils.isEmpty(localStringBuilder))) {
                localStringBuilder.append("&w=" + paramInsets.left);
                localStringBuilder.append("&h=" + paramInsets.top);
                localStringBuilder.append("&q=" + paramInsets.right);
                localStringBuilder.append("&r=" + paramInsets.bottom);
            }
        } catch (Exception e) {
        }

        return localStringBuilder.toString();
    }

    public static String appendMttChannel(String paramString1, String paramString2) {
        boolean bool = true;
        if ((!TextUtils.isEmpty(paramString1)) && (paramString1.startsWith("qb://ext/read"))) {
            // Text containing "mttChannel" whose parsed parameter map is null or empty still
            // counts as absent and gets the channel appended.
            if (paramString1.contains("mttChannel")) {
                HashMap<String, String> localHashMap = UrlUtils.getUrlParam(paramString1);
                if ((localHashMap != null) && (localHashMap.size() > 0)) {
                    bool = TextUtils.isEmpty((String) localHashMap.get("mttChannel"));
                }
            }
            if (bool) {
                // Uses "?" if the URL has no query yet, otherwise "&".
                paramString2 = paramString1 + (!paramString1.contains("?") ? "?" : "&") + "mttChannel=" + paramString2;
            } else {
                paramString2 = paramString1;
            }
        } else {
            paramString2 = paramString1;
        }
        return paramString2;
    }

    public static void updateLoadCount() {
        if (Apn.is2GMode()) {
            maxLoadCount = 15;
        } else {
            maxLoadCount = 20;
        }
    }

    public static void enableNightMask(View paramView, float paramFloat) {
        // Only SkinManager views are affected. Other views are left unchanged.
        if ((paramView instanceof SkinManager)) {
            ((SkinManager) paramView).setUseMaskForNightMode(true);
        }
    }

    public static void setViewVisibility(View paramView, int paramInt) {
        paramView.setVisibility(paramInt);
    }

    /**
     * paramBoolean1 fades in and false fades out. paramBoolean2 limits the visible end to half
     * opacity. The duration is always 200 ms.
     */
    public static void fadeView(View paramView, boolean paramBoolean1, boolean paramBoolean2) {
        AccelerateInterpolator localAccelerateInterpolator = new AccelerateInterpolator();
        AlphaAnimation localAlphaAnimation;
        if (paramBoolean1) {
            localAlphaAnimation = paramBoolean2 ? new AlphaAnimation(0.0F, 0.5F) : new AlphaAnimation(0.0F, 1.0F);
        } else {
            if (paramBoolean2) {
                localAlphaAnimation = new AlphaAnimation(0.5F, 0.0F);
            } else {
                localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            }
        }
        localAlphaAnimation.setDuration(200L);
        localAlphaAnimation.setInterpolator(localAccelerateInterpolator);
        paramView.startAnimation(localAlphaAnimation);
    }

    // Removes every value at or above the given limit; a non-positive limit clears the list.
    public static void removeBelow(LinkedList<Integer> paramLinkedList, int paramInt) {
        if (paramInt <= 0) {
            paramLinkedList.clear();
            return;
        }
        int k = paramLinkedList.size();
        // Matches are gathered first and removed afterwards, so the list is not shrunk while the
        // index loop runs over it.
        LinkedList localLinkedList = new LinkedList();
        for (int i = 0; i < k; i++) {
            if (((Integer) paramLinkedList.get(i)).intValue() >= paramInt) {
                localLinkedList.add(paramLinkedList.get(i));
            }
        }
        Iterator localIterator = localLinkedList.iterator();
        while (localIterator.hasNext()) {
            // The Integer cast makes this remove by value, not by index. Duplicates are each
            // collected, so every copy goes.
            paramLinkedList.remove((Integer) localIterator.next());
        }
    }

    /**
     * Portal URLs give 5 without cid, 4 with cid and content_restore, 7 with scrollto, and 6
     * otherwise. Other URLs give 3 for content_restore, 1 for mttsummaryid, and 0 otherwise.
     */
    public static int getReadType(String paramString) {
        String str1 = UrlUtils.getDataFromQbUrl(paramString, "content_restore");
        String str2 = UrlUtils.getDataFromQbUrl(paramString, "cid");
        if (ReadManager.isPortalUrl(paramString)) {
            if (!TextUtils.isEmpty(str2)) {
                if (!TextUtils.isEmpty(str1)) {
                    return 4;
                }
            } else {
                return 5;
            }
            if (!TextUtils.isEmpty(UrlUtils.getDataFromQbUrl(paramString, "scrollto"))) {
                return 7;
            }
            return 6;
        }
        if (!TextUtils.isEmpty(str1)) {
            return 3;
        }
        if (!TextUtils.isEmpty(UrlUtils.getDataFromQbUrl(paramString, "mttsummaryid"))) {
            return 1;
        }
        return 0;
    }

    public static boolean isLargeScreen() {
        int i = BrowserEngine.getInstance().getWidth2();
        int j = BrowserEngine.getInstance().getContentHeight();
        // Either dimension over 1800 px is enough.
        return (i > 1800) || (j > 1800);
    }

    public static ThemeTextView createErrorHintView() {
        int i = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
        String str = ResourceHelper.getStringById(R.string.tj);
        Context localContext = BrowserEngine.getInstance().getContext();
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        ThemeTextView localThemeTextView = new ThemeTextView(localContext);
        localThemeTextView.setTextSize(i);
        localThemeTextView.setText(str);
        localThemeTextView.setTextColorKey("read_error_hint_text");
        localLayoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xc);
        localThemeTextView.setLayoutParams(localLayoutParams);
        return localThemeTextView;
    }

    public static String stripImageParams(String paramString) {
        // Cuts at the first "&w=", dropping it and everything after it. This reverses
        // appendSizeParams() when the size parameters came last.
        if (!TextUtils.isEmpty(paramString)) {
            int i = paramString.indexOf("&w=");
            if (i != -1) {
                paramString = paramString.substring(0, i);
            }
        }
        return paramString;
    }

    /**
     * Returns null when the stream cannot be opened or decoding throws.
     */
    public static Bitmap loadBitmap(String paramString) {
        InputStream paramInputStream = EngineConfig.getInstance().openStream(paramString);
        Bitmap localBitmap = null;
        if (paramInputStream != null) {
            try {
                localBitmap = BitmapFactory.decodeStream(paramInputStream);
            } catch (Exception localException) {
            } finally {
                try {
                    paramInputStream.close();
                } catch (Exception localCloseException) {
                }
            }
        }
        return localBitmap;
    }

    public static ThemeTextView createErrorSubHintView() {
        int i = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
        String str = ResourceHelper.getStringById(R.string.tk);
        Context localContext = BrowserEngine.getInstance().getContext();
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        ThemeTextView localThemeTextView = new ThemeTextView(localContext);
        localThemeTextView.setTextSize(i);
        localThemeTextView.setText(str);
        localThemeTextView.setTextColorKey("read_error_sub_hint_text");
        localLayoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xd);
        localThemeTextView.setLayoutParams(localLayoutParams);
        return localThemeTextView;
    }

    public static ThemeTextView createErrorActionView() {
        int i = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
        String str = ResourceHelper.getStringById(R.string.tl);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        Context localContext = BrowserEngine.getInstance().getContext();
        ThemeTextView localThemeTextView = new ThemeTextView(localContext);
        localThemeTextView.setTextSize(i);
        localThemeTextView.setText(str);
        // Shares the sub-hint style key instead of having its own.
        localThemeTextView.setTextColorKey("read_error_sub_hint_text");
        localLayoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xe);
        localThemeTextView.setLayoutParams(localLayoutParams);
        return localThemeTextView;
    }

    /**
     * The value is compared as epoch seconds. Unparsable, zero or negative input counts as
     * expired, and so does a time that is now or past.
     */
    public static boolean isExpired(String paramString) {
        boolean bool = true;
        long l = StringUtils.parseLong(paramString, -1L);
        if (l <= 0L) {
            return true;
        }
        if (System.currentTimeMillis() / 1000L < l) {
            bool = false;
        }
        return bool;
    }

    public static boolean isFilteredApp(String paramString) {
        int i = -1;
        String str = UrlUtils.getDataFromQbUrl(paramString, "mttappid");
        if (!TextUtils.isEmpty(str)) {
            // A URL's mttappid takes precedence. A portal URL without one uses a fixed id, and
            // anything else passes -1.
            i = SnapshotManager.parseUuid(str);
        } else if (ReadManager.isPortalUrl(paramString)) {
            // app id used for the read portal
            i = 13872;
        }
        return BrowserEngine.getInstance().getVideoProxy().hasApp(i);
    }

}

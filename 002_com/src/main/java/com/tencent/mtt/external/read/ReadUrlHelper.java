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
     * Starts at 20 and changes only when updateLoadCount runs, which sets it to 15 or 20.
     */
    public static int maxLoadCount = 20;

    public static int getCodeForType(int type) {
        // Type 0 gives 14, 2 gives 19 and 3 gives 21; any other type, including 1 and negatives,
        // keeps the default 18.
        int j = 18;
        switch (type) {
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
     * Scales size by imageHeight / imageWidth in float and caps it at the wj dimension. For
     * example, 400 * (600 / 800) gives 300. A zero divisor returns a fixed 300 instead of
     * dividing.
     */
    public static int calcImageHeight(long imageWidth, long imageHeight, int size) {
        if (imageWidth == 0) {
            return 300;
        }
        // The float ratio is applied before the int cast, so 400 * (333 / 800) = 166.5 truncates
        // to 166; a negative height gives a negative size, which the cap below leaves alone.
        size = (int) (size * ((float) imageHeight / imageWidth));

        int i = ResourceHelper.getDimensionPixelSize(R.dimen.wj);
        if (size > i) {
            size = i;
        }
        return size;
    }

    /**
     * All three query values are read from the decoded URL; label and extra are stored exactly as
     * passed.
     */
    public static LightReadInfo buildLightReadInfo(String url, String label, String extra) {
        LightReadInfo info = new LightReadInfo();
        url = UrlUtils.decode(url);
        info.appId = UrlUtils.getDataFromQbUrl(url, "mttappid");
        info.label = label;
        info.cid = UrlUtils.getDataFromQbUrl(url, "cid");
        info.extra = extra;
        info.type = UrlUtils.getDataFromQbUrl(url, "type");
        return info;
    }

    /**
     * An empty cid falls back to the URL's cid. A case-insensitive match takes the URL's
     * spelling. Any other value is kept as given.
     */
    public static LightReadInfo buildLightReadInfoWithCid(String url, String label, String extra, String cid) {
        LightReadInfo info = new LightReadInfo();
        url = UrlUtils.decode(url);
        info.appId = UrlUtils.getDataFromQbUrl(url, "mttappid");
        info.label = label;
        String urlCid = UrlUtils.getDataFromQbUrl(url, "cid");
        if (TextUtils.isEmpty(cid)) {
            cid = urlCid;
        } else if (cid.equalsIgnoreCase(urlCid)) {
            cid = urlCid;
        }
        info.cid = cid;
        info.extra = extra;
        info.type = UrlUtils.getDataFromQbUrl(url, "type");
        return info;
    }

    public static String getCidFromUrl(String url) {
        // Portal URLs short-circuit to "read_portal" and null or empty input gives an empty
        // string, before any search for cid.
        if (!TextUtils.isEmpty(url)) {
            if (ReadManager.isPortalUrl(url)) {
                return "read_portal";
            }
        } else {
            return "";
        }
        String str;
        int i;
        // "?cid=" is searched first, so "a?cid=x&b&cid=y" yields x; with neither marker the result
        // is empty.
        if (url.indexOf("?cid=") != -1) {
            i = url.indexOf("?cid=");
        } else if (url.indexOf("&cid=") != -1) {
            i = url.indexOf("&cid=");
        } else {
            i = -1;
        }
        if (i != -1) {
            // Both markers are five characters long, so the substring starts at the value, which
            // runs up to the next "&".
            str = url.substring(i + 5);
            if (!TextUtils.isEmpty(str)) {
                i = str.indexOf("&");
                url = str;
                if (i != -1) {
                    url = str.substring(0, i);
                }
            } else {
                url = "";
            }
        } else {
            url = "";
        }
        // Only "%20" is decoded, between two trims: a value of "%20a%20b" becomes " a b" and then
        // "a b".
        return url.trim().replaceAll("%20", " ").trim();
    }

    public static String buildImageUrl(String url, int width, int height) {
        // A width of exactly 1014 is sent as 1010; no other width is changed.
        if (width == 1014) {
            width = 1010;
        }
        Insets size;
        // If either side is zero, both are ignored and ReadManager's createPicSize supplies the
        // whole size; otherwise width and height go with ReadManager's imageQuality and a 0 in the
        // last slot.
        if ((width != 0) && (height != 0)) {
            size = new Insets(width, height, ReadManager.getInstance().imageQuality, 0);
        } else {
            size = ReadManager.getInstance().createPicSize();
        }
        // A null or empty url gives an empty string, never null.
        if (!TextUtils.isEmpty(url)) {
            url = appendSizeParams(url, size);
        } else {
            url = "";
        }
        return url;
    }

    public static String buildReadUrl(String cid, int type, int subtype, int newsType) {
        StringBuilder builder = new StringBuilder();
        builder.append("qb://ext/read?cid=");
        builder.append(cid);
        builder.append("&type=");
        builder.append(type);
        builder.append("&isPortal=");
        builder.append("1");
        if (subtype > 0) {
            builder.append("&subtype=");
            builder.append(subtype);
        }
        if (newsType > 0) {
            builder.append("&newsType=");
            builder.append(newsType);
        }
        return builder.toString();
    }

    public static String appendSizeParams(String url, Insets size) {
        StringBuilder builder = new StringBuilder();
        try {
            // A URL that contains no "http" at all leaves the builder empty, so no size parameters
            // follow and the result is an empty string.
            if ((!TextUtils.isEmpty(url)) && (!url.startsWith("http"))) {
                // drop any prefix before the actual http url
                int i = url.indexOf("http");
                if (i != -1) {
                    builder.append(url.substring(i));
                }
            } else {
                builder.append(url);
            }
            if ((size != null) && (!TextUtils.isEmpty(builder))) {
                // Insets fields carry the image parameters: left becomes w, top h, right q and
                // bottom r; each one starts with "&" whether or not the URL already has a "?".
                builder.append("&w=" + size.left);
                builder.append("&h=" + size.top);
                builder.append("&q=" + size.right);
                builder.append("&r=" + size.bottom);
            }
        } catch (Exception e) {
        }

        return builder.toString();
    }

    public static String appendMttChannel(String url, String channel) {
        boolean bool = true;
        if ((!TextUtils.isEmpty(url)) && (url.startsWith("qb://ext/read"))) {
            // The contains check is only a quick prefilter; if the parsed parameter map is null or
            // empty, the channel is still appended.
            if (url.contains("mttChannel")) {
                HashMap<String, String> params = UrlUtils.getUrlParam(url);
                if ((params != null) && (params.size() > 0)) {
                    bool = TextUtils.isEmpty(params.get("mttChannel"));
                }
            }
            if (bool) {
                channel = url + (!url.contains("?") ? "?" : "&") + "mttChannel=" + channel;
            } else {
                channel = url;
            }
        } else {
            channel = url;
        }
        return channel;
    }

    public static void updateLoadCount() {
        if (Apn.is2GMode()) {
            maxLoadCount = 15;
        } else {
            maxLoadCount = 20;
        }
    }

    public static void enableNightMask(View view, float alpha) {
        // Views that are not SkinManager instances are left as they are.
        if ((view instanceof SkinManager)) {
            ((SkinManager) view).setUseMaskForNightMode(true);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * fadeIn fades in and false fades out. halfAlpha limits the visible end to half
     * opacity. The duration is always 200 ms.
     */
    public static void fadeView(View view, boolean fadeIn, boolean halfAlpha) {
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        AlphaAnimation animation;
        if (fadeIn) {
            animation = halfAlpha ? new AlphaAnimation(0.0F, 0.5F) : new AlphaAnimation(0.0F, 1.0F);
        } else {
            if (halfAlpha) {
                animation = new AlphaAnimation(0.5F, 0.0F);
            } else {
                animation = new AlphaAnimation(1.0F, 0.0F);
            }
        }
        animation.setDuration(200L);
        animation.setInterpolator(interpolator);
        view.startAnimation(animation);
    }

    // Removes every value at or above the given limit; a non-positive limit clears the list.
    public static void removeAtOrAbove(LinkedList<Integer> list, int limit) {
        if (limit <= 0) {
            list.clear();
            return;
        }
        int k = list.size();
        // Matching values are gathered first and removed afterwards, so the index loop never sees
        // the list shift. Each remove(Integer) drops one equal value, and duplicates are gathered
        // once each, so with limit 3 the list [5, 1, 5] becomes [1].
        LinkedList matches = new LinkedList();
        for (int i = 0; i < k; i++) {
            if (list.get(i).intValue() >= limit) {
                matches.add(list.get(i));
            }
        }
        Iterator iterator = matches.iterator();
        while (iterator.hasNext()) {
            list.remove((Integer) iterator.next());
        }
    }

    /**
     * Portal URLs give 4 with cid and content_restore, 5 without cid, 7 with cid and scrollto, and
     * 6 otherwise; other URLs give 3 with content_restore, 1 with mttsummaryid, and 0 otherwise.
     */
    public static int getReadType(String url) {
        String contentRestore = UrlUtils.getDataFromQbUrl(url, "content_restore");
        String cid = UrlUtils.getDataFromQbUrl(url, "cid");
        if (ReadManager.isPortalUrl(url)) {
            if (!TextUtils.isEmpty(cid)) {
                if (!TextUtils.isEmpty(contentRestore)) {
                    return 4;
                }
            } else {
                return 5;
            }
            // content_restore is checked before scrollto, so a portal URL that has cid,
            // content_restore and scrollto yields 4.
            if (!TextUtils.isEmpty(UrlUtils.getDataFromQbUrl(url, "scrollto"))) {
                return 7;
            }
            return 6;
        }
        if (!TextUtils.isEmpty(contentRestore)) {
            return 3;
        }
        if (!TextUtils.isEmpty(UrlUtils.getDataFromQbUrl(url, "mttsummaryid"))) {
            return 1;
        }
        return 0;
    }

    public static boolean isLargeScreen() {
        // Returns true when either BrowserEngine's getWidth2 value or its content height is above
        // 1800.
        int i = BrowserEngine.getInstance().getWidth2();
        int j = BrowserEngine.getInstance().getContentHeight();
        return (i > 1800) || (j > 1800);
    }

    /**
     * The three error views are built the same way: a wrap-content ThemeTextView whose text size,
     * string, color key and top margin come from resources; only those resource ids and keys
     * differ.
     */
    public static ThemeTextView createErrorHintView() {
        int i = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
        String str = ResourceHelper.getStringById(R.string.tj);
        Context context = BrowserEngine.getInstance().getContext();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        ThemeTextView textView = new ThemeTextView(context);
        textView.setTextSize(i);
        textView.setText(str);
        textView.setTextColorKey("read_error_hint_text");
        layoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xc);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public static String stripImageParams(String url) {
        if (!TextUtils.isEmpty(url)) {
            int i = url.indexOf("&w=");
            if (i != -1) {
                url = url.substring(0, i);
            }
        }
        return url;
    }

    public static Bitmap loadBitmap(String url) {
        // Returns null when openStream gives no stream or decoding throws; the stream is closed in
        // finally, and errors from close are ignored.
        InputStream stream = EngineConfig.getInstance().openStream(url);
        Bitmap bitmap = null;
        if (stream != null) {
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }

    public static ThemeTextView createErrorSubHintView() {
        int i = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
        String str = ResourceHelper.getStringById(R.string.tk);
        Context context = BrowserEngine.getInstance().getContext();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        ThemeTextView textView = new ThemeTextView(context);
        textView.setTextSize(i);
        textView.setText(str);
        textView.setTextColorKey("read_error_sub_hint_text");
        layoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xd);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Shares the sub-hint's text size dimension and color key, but uses string tl and top margin
     * xe.
     */
    public static ThemeTextView createErrorActionView() {
        int i = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
        String str = ResourceHelper.getStringById(R.string.tl);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        Context context = BrowserEngine.getInstance().getContext();
        ThemeTextView textView = new ThemeTextView(context);
        textView.setTextSize(i);
        textView.setText(str);
        textView.setTextColorKey("read_error_sub_hint_text");
        layoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xe);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public static boolean isExpired(String paramString) {
        boolean bool = true;
        // The value is treated as epoch seconds: unparseable, zero or negative input counts as
        // expired, as does any time at or before the current second, so "100" is expired and only
        // a future time is not.
        long l = StringUtils.parseLong(paramString, -1L);
        if (l <= 0L) {
            return true;
        }
        if (System.currentTimeMillis() / 1000L < l) {
            bool = false;
        }
        return bool;
    }

    public static boolean isFilteredApp(String url) {
        // The id starts at -1, is replaced by the parsed mttappid when present, or else by the
        // fixed portal id for a portal URL, and the result is whether the video proxy's hasApp
        // accepts it.
        int i = -1;
        String str = UrlUtils.getDataFromQbUrl(url, "mttappid");
        if (!TextUtils.isEmpty(str)) {
            i = SnapshotManager.parseUuid(str);
        } else if (ReadManager.isPortalUrl(url)) {
            // app id used for the read portal
            i = 13872;
        }
        return BrowserEngine.getInstance().getVideoProxy().hasApp(i);
    }

}

/*
 * Builds the browser's User-Agent string and a matching key=value report-parameter string from
 * device, screen, channel, locale and core data, and lazily creates a WupConfig. Results are
 * cached under an isSDK+package+version key only once EngineConfig reports it is initialized.
 * Before that, the core type and version come from X5Settings and the string is rebuilt on every
 * call. The locale getters load lc.conf on first use and fall back to built-in values.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.browserirob.R;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.settings.X5Settings;

import java.util.HashMap;
import java.util.Properties;

public class UserAgentUtils {
    /**
     * Empty until loadLocaleConfig runs; the getters treat an empty value as not yet loaded.
     */
    private static String localeCode = "";
    private static String localeId = "";
    /**
     * Set to "GA" by every buildUserAgent call; getBuildTypeName reads it.
     */
    private static String buildType = "";

    /**
     * The key is the plain concatenation isSDK + pkgName + pkgVersion, so nulls become the text
     * "null". For example, getUserAgent(false, null, null) uses the key "falsenullnull".
     */
    private static HashMap<String, String> userAgentCache = new HashMap<String, String>();

    private static HashMap<String, String> reportParamCache = new HashMap<String, String>();

    /**
     * While true, non-SDK user agents carry a "_TOS_1.0" segment.
     */
    private static boolean tosEnabled = true;

    private static void appendParam(StringBuilder sb, String param, String value) {
        // Writes "&name=value" with the value appended as is, without encoding.
        sb.append("&").append(param).append("=").append(value);
    }

    public static String getLocaleCode() {
        if (TextUtils.isEmpty(localeCode))
            loadLocaleConfig();

        return localeCode;
    }

    public static String getLocaleId() {
        if (TextUtils.isEmpty(localeId))
            loadLocaleConfig();

        return localeId;
    }

    public static String getUserAgent(boolean isSDK, String pkgName, String pkgVersion) {

        String key = isSDK + pkgName + pkgVersion;
        String result = userAgentCache.get(key);
        // A cached empty string is treated as a miss and rebuilt.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        EngineConfig cfg = EngineConfig.getInstanceOrNull();

        if (cfg != null && cfg.isInitialized()) {
            result = buildUserAgent(cfg.isX5Core(), cfg.getCoreVersion(), isSDK, pkgName, pkgVersion);
            userAgentCache.put(key, result);
        } else {
            // 内核未初始化时结果不缓存
            X5Settings settings = X5Settings.getInstance(BrowserEngine.getInstance().getContext());
            // Without a config object, X5Settings decides the core type. A non-X5 core always
            // reports the fixed version "015600".
            boolean isX5Core = cfg == null ? settings.isX5Enabled() : cfg.isX5Core();
            result = buildUserAgent(isX5Core, isX5Core ? settings.getCoreVersion() : "015600", isSDK, pkgName,
                    pkgVersion);
        }
        return result;
    }

    public static String getBuildTypeName() {
        String buildTypeName = buildType;
        if (buildTypeName != null) {
            // Maps "A" to Alpha, any code starting with "B" to Beta, "P" to Preview and "RC" to
            // Release, and returns any other code unchanged. After any user agent has been built,
            // buildType is "GA", so the result is "GA"; before that it is "".
            if (buildTypeName.equalsIgnoreCase("A"))
                buildTypeName = "Alpha";
            else if (buildTypeName.startsWith("B"))
                buildTypeName = "Beta";
            else if (buildTypeName.equalsIgnoreCase("P"))
                buildTypeName = "Preview";
            else if (buildTypeName.equalsIgnoreCase("RC"))
                buildTypeName = "Release";
            else
                buildTypeName = buildType;
        }

        return buildTypeName;
    }

    private static String buildUserAgent(boolean isX5Core, String coreVersion,
                                         boolean isSDK, String pkgName, String pkgVersion) {
        // For a phone with X5, not SDK and TOS on, the output starts
        // "ADRQBX56_GA_TOS_1.0/561302&X5MTT_3/" followed by the core version and "&ADR&". Screen,
        // model, channel, locale and OS fields follow, separated by "&".
        StringBuilder builder = new StringBuilder();
        String portraitProduceFlag = isX5Core ? "ADRQBX" : "ADRQB";
        // On a pad the flag is APQB whatever the core is.
        if (DeviceUtils2.isPad()) {
            portraitProduceFlag = "APQB" ;
        }
        builder.append(portraitProduceFlag);

        builder.append("56").append("_");
        buildType = "GA";
        builder.append(buildType);
        if (isSDK) {
            builder.append("_SDK").append("_").append(pkgName).append("_").append(pkgVersion);
        } else {
            if(tosEnabled){
                builder.append("_TOS").append("_").append("1.0");
            }
        }

        builder.append("/");

        builder.append("56").append("1302").append("&");
        builder.append("X5MTT_3").append("/");
        builder.append(coreVersion).append("&");
        if (DeviceUtils2.isPad()) {
            builder.append("AP").append("&");
        } else {
            builder.append("ADR").append("&");
        }

        Context context = BrowserEngine.getInstance().getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width and height are each divided by 16 and rounded, then written with the measured text
        // width and no separators. Example: a 1080x1920 display (67.5 rounds to 68, then 120) with
        // a measured width of 30 gives "6812030".
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        String SPECIAL_CHARACTER = context.getString(R.string.r9);

        // 计算特殊字符串显示需要的长度
        Paint textPaint = new Paint();
        textPaint.setTextSize(14.0f);
        textPaint.setTypeface(Typeface.create("", Typeface.NORMAL));
        // The string resource is measured at 14 px in the default normal typeface, so the number
        // depends on the fonts on the device.
        int fullStringLength = (int) textPaint.measureText(SPECIAL_CHARACTER);
        builder.append(Math.round(width / 16.0)).append(Math.round(height / 16.0)).append(fullStringLength)
                .append("&");

        String model = DeviceUtils2.getModel();
        try {
            // Re-decodes the UTF-8 bytes as ISO-8859-1, one char per byte, so ASCII passes through
            // unchanged. A null model throws inside the try, stays null and is appended as "null".
            model = new String(model.getBytes("UTF-8"), "ISO8859-1");
        } catch (Exception e) {
        }
        builder.append(model).append("&");

        String channelId = WupConfig.getChannelId();
        // An empty channel id is written as "0".
        builder.append(TextUtils.isEmpty(channelId) ? "0" : channelId).append("&");
        String localeId = getLocaleId();
        String os = android.os.Build.VERSION.RELEASE;
        try {
            os = new String(os.getBytes("UTF-8"), "ISO8859-1");
        } catch (Exception e) {
        }
        // The OS field is written as "Android" plus the release and a trailing space, and the
        // string always ends with "V3".
        builder.append(localeId).append("&").append("Android" + os + " ").append("&").append("V3");

        return builder.toString();
    }

    /**
     * Uses the same inputs as buildUserAgent but produces "QV=2&PL=ADR&..." pairs. COVN appears
     * only for X5, PP and PPVC only for SDK callers, and MO and OS only when they are non-empty.
     * RL is the engine's screen size as "width*height", unlike the /16 values in the user agent.
     */
    private static String buildReportParams(boolean isX5Core, String coreVersion,
                                            boolean isSDK, String pkgName, String pkgVersion) {
        BrowserEngine engine = BrowserEngine.getInstance();
        String channelId = WupConfig.getChannelId();
        StringBuilder builder = new StringBuilder();

        builder.append("QV").append("=").append("2");

        appendParam(builder, "PL", "ADR");//平台
        appendParam(builder, "PR", "QB");//产品
        appendParam(builder, "PB", "TOS");

        appendParam(builder, "VE", "GA");//发版版本
        appendParam(builder, "VN", "5.6.1.1302");//当前版本号

        if (isX5Core) {
            appendParam(builder, "CO", "X5");//内核 X5 & Blink
            appendParam(builder, "COVN", coreVersion);//内核版本号
        }else {
            appendParam(builder, "CO", "Blink");//内核 X5 & Blink
        }

        if(isSDK) {
            appendParam(builder, "RF", "SDK");
        } else {
            appendParam(builder, "RF", "PRI");
        }

        if (isSDK) {
            appendParam(builder, "PP", pkgName);//SDK 包名
            appendParam(builder, "PPVC", pkgVersion);//SDK 版本
        }

        appendParam(builder, "RL", engine.getScreenWidth() + "*" + engine.getScreenHeight());//分辨率

        String model = DeviceUtils2.getModel();
        try {
            model = new String(model.getBytes("UTF-8"), "ISO8859-1");
        } catch (Exception e) {
        }
        if(!TextUtils.isEmpty(model)){
            appendParam(builder, "MO", model);
        }
        if (DeviceUtils2.isPad()) {
            appendParam(builder, "DE", "PAD");
        } else {
            appendParam(builder, "DE", "PHONE");
        }

        String os = android.os.Build.VERSION.RELEASE;
        try {
            os = new String(os.getBytes("UTF-8"), "ISO8859-1");
        } catch (Exception e) {
        }
        if(!TextUtils.isEmpty(os)){
            appendParam(builder, "OS", os);
        }
        appendParam(builder, "API", "" + android.os.Build.VERSION.SDK_INT);

        appendParam(builder, "CHID", TextUtils.isEmpty(channelId) ? "0" : channelId);

        appendParam(builder, "LCID", getLocaleId());
        appendParam(builder, "TOSV", "1.0");

        return builder.toString();
    }

    public static String getReportParams(boolean isSDK, String pkgName, String pkgVersion) {

        // Follows the same key scheme and initialization rule as getUserAgent, with its own
        // separate cache.
        String key = isSDK + pkgName + pkgVersion;
        String result = reportParamCache.get(key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        EngineConfig cfg = EngineConfig.getInstanceOrNull();

        if (cfg != null && cfg.isInitialized()) {
            result = buildReportParams(cfg.isX5Core(), cfg.getCoreVersion(), isSDK, pkgName, pkgVersion);
            reportParamCache.put(key, result);
        } else {
            // 内核未初始化时结果不缓存
            X5Settings settings = X5Settings.getInstance(BrowserEngine.getInstance().getContext());
            boolean isX5Core = cfg == null ? settings.isX5Enabled() : cfg.isX5Core();
            result = buildReportParams(isX5Core, isX5Core ? settings.getCoreVersion() : "015600", isSDK, pkgName,
                    pkgVersion);
        }
        return result;
    }

    public static void loadLocaleConfig() {
        Properties props = BrowserFileHelper.loadProperties("lc.conf");
        if (props != null) {
            // getProperty returns null for a missing key. That null, or an empty value or a
            // missing file, falls back to the built-in defaults below, so neither field is empty
            // after this call.
            localeCode = props.getProperty("LC");
            localeId = props.getProperty("LCID");
        }

        if (localeCode == null || localeCode.length() == 0)
            localeCode = "7E5FF00E257D4CC";
        if (localeId == null || localeId.length() == 0)
            localeId = "4602";
    }

    public static String getDefaultUserAgent() {
        // The non-SDK user agent, cached under the key "falsenullnull" once the engine is
        // initialized.
        return UserAgentUtils.getUserAgent(false, null, null);
    }

    private static WupConfig wupManager;

    public static WupConfig getWupManager() {
        // Created only on the first call. If it is not ready, load() runs, and a config request is
        // sent through WupSender unless the settings' refreshTabs() returns true. Later calls
        // return the same instance without reloading.
        if (wupManager == null) {
            wupManager = new WupConfig();

            if (!wupManager.isReady()) {
                wupManager.load();

                if (!BrowserEngine.getInstance().getSettings().refreshTabs()) {
                    WUPRequest r = BrowserEngine.getInstance().getWupRequest().buildConfigRequest(null);
                    if (r != null) {
                        WupSender.send(r);
                    }
                }
            }
        }

        return wupManager;
    }

    public static String getDefaultReportParams() {
        // The non-SDK report parameters, cached under "falsenullnull" once the engine is
        // initialized.
        return UserAgentUtils.getReportParams(false, null, null);
    }
}

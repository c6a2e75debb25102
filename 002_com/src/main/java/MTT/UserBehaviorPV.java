/*
 * Builds the statistics query string that appendStatsToUrl() adds to a page URL, reading browser
 * settings, account state, screen metrics, shortcuts and navigation cards at the moment of the
 * call. appendStatsToUrl() adds bookmark and fast-link counts, then the body from buildStatBody(),
 * then a few trailing pairs. buildStatBody() joins buildExtraStats()'s '&'-terminated pairs, a
 * fixed prefix block and its own '&'-joined pairs. The launcher package pair marks itself as
 * reported so it goes out once, and buildStatBody() also calls the novel window manager's
 * updateWindow(). The class is also a JCE struct carrying an action id, a count and content under
 * tags 1 to 3.
 */
package MTT;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.protecteye.ProtectEyeDialog;
import com.tencent.mtt.browser.push.service.ConnectivityReceiver;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.PushSettingStore;

import java.util.ArrayList;

public final class UserBehaviorPV extends JceStruct {
    public int actionId;
    public String content;
    public int count;
    /**
     * Not serialized: readFrom and writeTo carry only actionId, count and content.
     */
    public boolean enabled;

    /**
     * The setters receive the values just assigned, so the fields end as -1, "", 0 and false.
     */
    public UserBehaviorPV() {
        actionId = -1;
        content = "";
        count = 0;
        enabled = false;

        setActionId(actionId);
        setCount(count);
        setContent(content);
    }

    /**
     * An empty or null URL is returned unchanged. Every pair is added with '&' and never with '?',
     * so pageUrl should already contain a query part; for example "...?a=1" becomes
     * "...?a=1&bkmarknum=3&fmarknum=0&N70=...".
     */
    public static String appendStatsToUrl(String pageUrl) {
        if (!TextUtils.isEmpty(pageUrl)) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(pageUrl);
            urlBuilder.append("&bkmarknum=");
            urlBuilder.append(BrowserEngine.getInstance().getBookmarkManager().getBookmarkCount());
            urlBuilder.append("&fmarknum=");
            urlBuilder.append(BrowserEngine.getInstance().getSnapshotManager().getFastLinkCount());
            urlBuilder.append("&");
            // The body begins without a separator and ends with a pair that has no trailing '&',
            // so the '&' before N65 below is the only separator needed.
            urlBuilder.append(buildStatBody());

            PublicSettings publicSettings = BrowserEngine.getInstance().getPublicSettings();
            boolean isUseH5VideoPlayer = publicSettings.isUseH5VideoPlayer();
            urlBuilder.append("&N65=");
            urlBuilder.append(isUseH5VideoPlayer ? 1 : 0);

            int paySetting = publicSettings.getPaySetting();
            // A negative pay setting leaves out N66 entirely.
            if (paySetting >= 0) {
                urlBuilder.append("&N66=");
                urlBuilder.append(paySetting);
            }

            // Once a non-empty launcher name has been sent, the flag stays set and later calls
            // skip N242. An empty name leaves the flag clear, so a later call can try again.
            if (!publicSettings.hasReportLauncherPkgName()) {
                String launcherPkgName = publicSettings.getLauncherPkgName();
                if (!TextUtils.isEmpty(launcherPkgName)) {
                    urlBuilder.append("&N242=");
                    urlBuilder.append(launcherPkgName);
                    publicSettings.setHasReportLauncherPkgName(true);
                }
            }
            pageUrl = urlBuilder.toString();
        }
        return pageUrl;
    }

    /**
     * Puts '&' before every pair except the first in sb; for example, on an empty builder N1 true
     * and then N2 false give "N1=1&N2=0".
     */
    private static void appendIntParam(StringBuilder sb, String name, int value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(name).append('=').append(value);
    }

    /**
     * Same joining as appendIntParam, with true written as 1 and false as 0.
     */
    private static void appendBoolParam(StringBuilder sb, String name, boolean value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(name).append('=').append(value ? 1 : 0);
    }

    /**
     * sb gathers '&'-joined pairs through the helpers, while each prefix pair ends in its own '&'.
     * buildExtraStats() runs last, while the return value is assembled, after every other read in
     * this method.
     */
    private static String buildStatBody() {

        StringBuilder sb = new StringBuilder();

        boolean enablePush = PushSettingStore.isPushEnabled();
        appendBoolParam(sb, "N1", enablePush);

        boolean isReceiverEnabled = isReceiverEnabled();
        appendBoolParam(sb, "N2", isReceiverEnabled);

        appendIntParam(sb, "N143", BrowserEngine.getInstance().getFingerprintInfo().getFingerType());

        PublicSettings publicSettings = BrowserEngine.getInstance().getPublicSettings();
        boolean isVipMsgEscapeLight = publicSettings.isVipMsgEscapeLight();
        appendBoolParam(sb, "N140", isVipMsgEscapeLight);

        // the one window updater in the program: the novel activity's flags, when it is up
        com.tencent.mtt.external.novel.ui.NovelWindowManager.getInstance().updateWindow();

        AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
        boolean isFollowSystemBrightness = appSettings.isFollowSystemBrightness();
        appendBoolParam(sb, "N13", isFollowSystemBrightness);

        int rotationEnabled = Settings.System.getInt(BrowserEngine.getInstance().getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // N49 is 1 when the system accelerometer-rotation setting is 0 or missing, since getInt
        // falls back to 0.
        appendBoolParam(sb, "N49", rotationEnabled == 0);

        int displayMode = appSettings.getDisplayMode();
        appendIntParam(sb, "N127", displayMode);

        appendIntParam(sb, "N345", com.tencent.mtt.browser.plugin.PluginService.getInstance().getPluginCount());

        StringBuilder prefix = new StringBuilder();
        prefix.append("N57=");
        prefix.append(BrowserEngine.getInstance().getFingerprintInfo().deviceKey);
        prefix.append("&");

        boolean isOrientationLock = PackageUtils.isOrientationLock();
        prefix.append("NAUN1=");
        prefix.append(isOrientationLock ? 1 : 0);
        prefix.append("&");

        // Indexes outside 1 to 6 fall back to 1; for example, 9 or 0 is sent as AWHH008=1.
        int previousIndex = ProtectEyeDialog.colorToIndex.get(publicSettings.getProtectEyeColor());
        if (previousIndex < 1 || previousIndex > 6) {
            previousIndex = 1;
        }
        prefix.append("AWHH008=");
        prefix.append(previousIndex);
        prefix.append("&");

        // Extra stats first, then the fixed fields, then the '&'-joined parameters
        return buildExtraStats() + prefix.toString() + sb.toString();
    }

    /**
     * Returns pairs that each end in '&', so buildStatBody() can put its own pairs straight after
     * them. Many settings map to fixed literals, and several chains append nothing when the value
     * is outside the cases they handle.
     */
    private static String buildExtraStats() {
        FileCacheManager manager = FileCacheManager.getInstance();
        // Counted first; a negative result leaves out N316 below.
        int count = manager.countFiles((byte) 3);
        AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
        PublicSettings publicSettings = BrowserEngine.getInstance().getPublicSettings();

        StringBuilder builder = new StringBuilder();

        int uaSetting = appSettings.getUserAgentMode();
        builder.append("N70=");
        builder.append(uaSetting);
        builder.append("&");

        String defaultBrowserPackage = PackageUtils.getDefaultBrowserPackage();
        // N73 is 1 only when the default browser's package equals this app's, ignoring case;
        // having no default browser gives 0.
        if (!TextUtils.isEmpty(defaultBrowserPackage)) {
            String pkgName = DeviceUtils2.getAppPackageName();
            if (defaultBrowserPackage.equalsIgnoreCase(pkgName)) {
                builder.append("N73=1&");
            } else {
                builder.append("N73=0&");
            }
        } else {
            builder.append("N73=0&");
        }


        if (appSettings.isFastPageFavoriteMode()) {
            builder.append("N75=1&");
        } else {
            builder.append("N75=0&");
        }


        if (appSettings.isPreLoad()) {
            builder.append("N76=1&");
        } else {
            builder.append("N76=0&");
        }

        int forceAdBlock = publicSettings.getForceAdBlock();
        builder.append("NN77=");
        // The sign is dropped; for example, -2 is sent as NN77=2.
        builder.append(Math.abs(forceAdBlock));
        builder.append("&");

        boolean isEnableSwipe = appSettings.isGestureMovePage();
        if (isEnableSwipe) {
            builder.append("N90=1&");
        } else {
            builder.append("N90=0&");
        }

        if (count >= 0) {
            builder.append("N316=");
            builder.append(count);
            builder.append("&");
        }

        // N92, N94, N205 and N93 appear only when X5 is enabled, and N93 is left out for
        // image-quality values other than 0, 1 and 2.
        if (EngineConfig.getInstance().isX5Enabled()) {
            boolean proxyEnabled = appSettings.isX5ProxyEnabled();
            if (proxyEnabled) {
                builder.append("N92=1&");
            } else {
                builder.append("N92=0&");
            }

            if (appSettings.isFitScreen()) {
                builder.append("N94=1&");
            } else {
                builder.append("N94=0&");
            }

            if (appSettings.isSimpleWebpage()) {
                builder.append("N205=1&");
            } else {
                builder.append("N205=0&");
            }

            if (appSettings.getImageQualityOption() == 2) {
                builder.append("N93=2&");
            } else if (appSettings.getImageQualityOption() == 1) {
                builder.append("N93=1&");
            } else if (appSettings.getImageQualityOption() == 0) {
                builder.append("N93=0&");
            }
        }

        // Novel page types 5, 6 and 7 become H56 values 1, 2 and 3; any other type leaves out H56.
        if (appSettings.getNovelPageType() == 5) {
            builder.append("H56=1&");
        } else if (appSettings.getNovelPageType() == 6) {
            builder.append("H56=2&");
        } else if (appSettings.getNovelPageType() == 7) {
            builder.append("H56=3&");
        }

        if (publicSettings.isNovelScrollMode()) {
            builder.append("H97=2&");
        } else {
            builder.append("H97=1&");
        }

        int novelShelfType = appSettings.getNovelShelfType();
        builder.append("H93=");
        // The shelf type is shifted by one; for example, 0 is sent as H93=1.
        builder.append(novelShelfType + 1);
        builder.append("&");

        // Skins 1 to 5 are sent as they are; any other value leaves out H46.
        if (appSettings.getNovelSkin() == 1) {
            builder.append("H46=1&");
        } else if (appSettings.getNovelSkin() == 2) {
            builder.append("H46=2&");
        } else if (appSettings.getNovelSkin() == 3) {
            builder.append("H46=3&");
        } else if (appSettings.getNovelSkin() == 4) {
            builder.append("H46=4&");
        } else if (appSettings.getNovelSkin() == 5) {
            builder.append("H46=5&");
        }

        int novelFontSize = appSettings.getNovelContentFontSize();
        builder.append("H43=");
        builder.append(novelFontSize);
        builder.append("&");

        Context context = BrowserEngine.getInstance().getContext();

        // The widget counts come from two multi-process preference files, with missing counts read
        // as 0. N432 is 1 when their sum is positive.
        SharedPreferences sharedPreferences = context.getSharedPreferences("x5widgeta", Context.MODE_MULTI_PROCESS);
        SharedPreferences sharedPreferencesB = context.getSharedPreferences("x5widgetb", Context.MODE_MULTI_PROCESS);

        final int widgetCountA = sharedPreferences.getInt("Count", 0);
        final int widgetCountB = sharedPreferencesB.getInt("Count", 0);
        if ((widgetCountA + widgetCountB) > 0)
            builder.append("N432=1&");
        else
            builder.append("N432=0&");

        boolean isLockScreenEnable = publicSettings.isLockScreenEnabled();
        // N454 is 1 when the lock screen is off or the SDK is below 14. Otherwise it is 0 when
        // forced unlock is 0, and 2 for any other value.
        boolean isOpenLockScreen = isLockScreenEnable && DeviceUtils2.getSdkVersion() >= 14;

        if (isOpenLockScreen) {
            int forceUnLockScreen = publicSettings.getForceUnlockScreen();
            if (forceUnLockScreen == 0) {
                builder.append("N454=0&");
            } else {
                builder.append("N454=2&");
            }
        } else {
            builder.append("N454=1&");
        }

        // Only the first result matters: true sends AIND5=0, while false, null or an empty array
        // sends 1. AIND4 below follows the same rule for the FrequentVisitActvity query.
        boolean[] nameSet = ShortcutInstaller.queryShortcutIntents(new String[]{
                ResourceHelper.getStringById(R.string.a0)});
        if (nameSet != null && nameSet.length > 0 && nameSet[0]) {
            builder.append("AIND5=0&");
        } else {
            builder.append("AIND5=1&");
        }

        boolean[] nameSetForFv = ShortcutInstaller.queryShortcutIntents(new String[]{
                "FrequentVisitActvity"});
        if (nameSetForFv != null && nameSetForFv.length > 0 && nameSetForFv[0]) {
            builder.append("AIND4=0&");
        } else {
            builder.append("AIND4=1&");
        }

        // Prepared-chapter counts 1 to 4 are sent as they are; any other value leaves out H53.
        if (appSettings.getNovelPreparedChapterNum() == 1) {
            builder.append("H53=1&");
        } else if (appSettings.getNovelPreparedChapterNum() == 2) {
            builder.append("H53=2&");
        } else if (appSettings.getNovelPreparedChapterNum() == 3) {
            builder.append("H53=3&");
        } else if (appSettings.getNovelPreparedChapterNum() == 4) {
            builder.append("H53=4&");
        }

        boolean isIncognito = publicSettings.isIncognito();
        if (isIncognito) {
            builder.append("H13=1&");
        } else {
            builder.append("H13=0&");
        }

        // Rotate settings map 1 to H8=0, 2 to H8=2 and 3 to H8=1; other values leave out H8.
        if (appSettings.getRotateScreen() == 1) {
            builder.append("H8=0&");
        } else if (appSettings.getRotateScreen() == 2) {
            builder.append("H8=2&");
        } else if (appSettings.getRotateScreen() == 3) {
            builder.append("H8=1&");
        }
        builder.append("N234=").append(appSettings.getFastPageMode()).append("&");

        // N82 is the inverse of isComparePrice(): true sends 0.
        if (publicSettings.isComparePrice()) {
            builder.append("N82=0&");
        } else {
            builder.append("N82=1&");
        }

        AccountManager2 account = BrowserEngine.getInstance().getAccountManager();
        // A primary login takes precedence over a secondary one, and neither sends N223=0.
        if (account.isPrimaryLogin()) {
            builder.append("N223=1&");
        } else if (account.isSecondaryLogin()) {
            builder.append("N223=2&");
        } else {
            builder.append("N223=0&");
        }

        if (appSettings.isAutoRemoveAds()) {
            builder.append("N395=1&");
        } else {
            builder.append("N395=0&");
        }

        if (appSettings.isBlockAdvToaster()) {
            builder.append("N396=1&");
        } else {
            builder.append("N396=0&");
        }

        // Converts the shorter screen side from pixels to dp with integer division. For example,
        // 1080 px at 480 dpi gives 1080 * 160 / 480 = 360, so N461=1, while 1600 px at 320 dpi
        // gives 800, which is above 700.
        int validDm = Math.min(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight()) * 160 / BrowserEngine.getInstance().getDensityDpi();

        // getForcePadV1() == 0 selects the N461 values 2 and 4; any other value selects 3 and 5.
        boolean forcePadV1 = (publicSettings.getForcePadV1() == 0) ? true : false;

        if (validDm < 600) {
            builder.append("N461=1&");
        } else if (validDm <= 700) {
            if (forcePadV1) {
                builder.append("N461=2&");
            } else {
                builder.append("N461=3&");
            }
        } else {
            if (forcePadV1) {
                builder.append("N461=4&");
            } else {
                builder.append("N461=5&");
            }
        }

        // One H117_<id> pair is added for each card with non-empty switchText; for example, an
        // enabled card with id 7 adds H117_7=1&. A null list adds nothing.
        ArrayList<NaviCard> naviList = BrowserEngine.getInstance().getNaviCardManager().getAllCards();
        if (naviList != null) {
            for (NaviCard naviCard : naviList) {
                if (!TextUtils.isEmpty(naviCard.switchText)) {
                    builder.append("H117_").append(naviCard.id).append("=").append(naviCard.enabled ? 1 : 0).append("&");
                }
            }
        }

        return builder.toString();
    }

    /**
     * True for every component state except explicitly disabled, so the default state counts as
     * enabled.
     */
    private static boolean isReceiverEnabled() {
        Context context = BrowserEngine.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        return pm.getComponentEnabledSetting(new ComponentName(context, ConnectivityReceiver.class))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public String getContent() {
        return content;
    }

    public void setActionId(int id) {
        actionId = id;
    }

    /**
     * Returns the count as decimal text; for example, 12 becomes "12".
     */
    public String getCount() {
        return Integer.toString(count);
    }

    public void setCount(int value) {
        count = value;
    }

    public void setContent(String text) {
        content = text;
    }

    /**
     * All three tags are required, so a stream missing any of them fails to decode. The current
     * field values serve as the read defaults.
     */
    @Override
    public void readFrom(JceInputStream _is) {
        actionId = _is.read(actionId, 1, true);
        count = _is.read(count, 2, true);
        content = _is.read(content, 3, true);
    }

    /**
     * Tag numbers must stay in step with readFrom. All three fields are always written, including
     * the "" and 0 defaults.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(actionId, 1);
        _os.write(count, 2);
        _os.write(content, 3);
    }
}

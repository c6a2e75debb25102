/*
 * Normalizes a device model string into an enum constant name and, for a few listed Samsung,
 * Lenovo, ZTE and Huawei models, sets static flags and a launcher favorites content URI on
 * SamsungModel. One shared instance comes from getInstance, and its apply methods are synchronized
 * on it, so calls through that instance run one at a time. Each apply method builds the key with
 * toConstantName and looks it up with the vendor enum's valueOf. When the model is null or has no
 * matching constant, the method returns without changing anything.
 */
package com.tencent.mtt.base.utils.launcher;

/**
 * 获取设备launcher情况
 */
public class DeviceLauncherConfig implements LauncherConfig {
    private static DeviceLauncherConfig instance;

    private DeviceLauncherConfig() {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static DeviceLauncherConfig getInstance() {
        if (instance == null) {
            synchronized (DeviceLauncherConfig.class) {
                if (instance == null) {
                    instance = new DeviceLauncherConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 设备型号转换成常量名，规则是：_XXX，与-空格+都替换成下划线_，然后大写化
     */
    private String toConstantName(String deviceModel) {
        StringBuffer constantName = new StringBuffer("_");
        // The character class matches a hyphen, any whitespace or a plus sign, and each one is
        // replaced on its own. So "GT-S5830i" becomes "GT_S5830i", and a trailing space leaves a
        // trailing underscore. A null model throws here, and every caller catches it.
        deviceModel = deviceModel.replaceAll("[-\\s+]", "_");
        // Upper-casing finishes the key, so "GT-S5830i" ends up as "_GT_S5830I", the constant in
        // the first Samsung case.
        deviceModel = deviceModel.toUpperCase();
        constantName.append(deviceModel);
        return constantName.toString();
    }

    /**
     * 读三星设备配置
     */
    public synchronized void applySamsungConfig(String deviceModel) {
        // The lookup and the switch share one try block, so a null model, or an unknown model's
        // IllegalArgumentException from valueOf, is swallowed and no flag changes.
        try {
            String deviceKey = toConstantName(deviceModel);
            SamsungDevice sd = SamsungDevice.valueOf(deviceKey);
            switch (sd) {
            // Only this model clears legacyMode; the other two cases turn on customLauncher and
            // point favoritesUri at the twlauncher settings provider.
            case _GT_S5830I:
                SamsungModel.legacyMode = false;
                break;
                
            case _SCH_I699:
                SamsungModel.customLauncher = true;
                SamsungModel.favoritesUri = "content://com.sec.android.app.twlauncher.settings/favorites?notify=true";
                break;
                
            case _GT_I8160:
                SamsungModel.customLauncher = true;
                SamsungModel.favoritesUri = "content://com.sec.android.app.twlauncher.settings/favorites?notify=true";
                break;
                
            default:
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 读取联想设备配置
     */
    public synchronized void applyLenovoConfig(String deviceModel) {
        String deviceKey;
        LenovoDevice ld;
        // Only the key build and the lookup are guarded, and a failure returns before the switch,
        // so the switch runs only with a valid constant.
        try {
            deviceKey = toConstantName(deviceModel);
            ld = LenovoDevice.valueOf(deviceKey);
        } catch (Exception e) {
            return;
        }
        switch (ld) {
        // "Lenovo P700" becomes "_LENOVO_P700". Both listed models only set lenovoMode, which is
        // kept on SamsungModel like the other flags.
        case _LENOVO_P700:
            SamsungModel.lenovoMode = true;
            break;
        case _LENOVO_S880:
            SamsungModel.lenovoMode = true;
            break;
        default:
            break;
        }
    }

    /**
     * 读取中兴设备配置
     */
    public synchronized void applyZteConfig(String deviceModel) {
        String deviceKey;
        ZteDevice zd;
        try {
            deviceKey = toConstantName(deviceModel);
            zd = ZteDevice.valueOf(deviceKey);
        } catch (Exception e) {
            return;
        }
        switch (zd) {
        // A model string such as "ZTE-T U960s" maps here through "_ZTE_T_U960S". This case turns
        // on customLauncher, clears zteFlag and leaves favoritesUri as it was.
        case _ZTE_T_U960S:
            SamsungModel.customLauncher = true;
            SamsungModel.zteFlag = false;
            break;
        default:
            break;
        }
    }

    /**
     * 读取华为设备配置
     */
    public synchronized void applyHuaweiConfig(String deviceModel) {
        String deviceKey;
        HuaweiDevice hd;
        try {
            deviceKey = toConstantName(deviceModel);
            hd = HuaweiDevice.valueOf(deviceKey);
        } catch (Exception e) {
            return;
        }
        switch (hd) {
        // All three Huawei cases set the same launcher3 favorites URI. The key "_HUAWEI_C8650_"
        // ends in an underscore, so it matches a model string with a trailing hyphen, space or
        // plus, such as "HUAWEI C8650 ".
        case _HUAWEI_Y_220T:
            SamsungModel.customLauncher = true;
            SamsungModel.favoritesUri = "content://com.huawei.launcher3.settings/favorites?notify=true";
            break;
        case _HUAWEI_C8650_:
            SamsungModel.customLauncher = true;
            SamsungModel.favoritesUri = "content://com.huawei.launcher3.settings/favorites?notify=true";
            break;
        case _HUAWEI_Y210_0010:
            SamsungModel.customLauncher = true;
            SamsungModel.favoritesUri = "content://com.huawei.launcher3.settings/favorites?notify=true";
            break;
        default:
            break;
        }
    }
}

/*
 * Builds a device statistics snapshot and returns it only when tracked device properties differ
 * from those stored in DevicePrefs. collect reads the OS version, operator, MAC and a Google Maps
 * flag into the held DeviceStatParam. It compares each with its stored value under codes 1, 2, 3
 * and 5 and writes back any that differ, so the saved values become the baseline for the next
 * call. If anything changed, it also fills in screen, CPU, brand, model, RAM and ROM data and
 * returns the param object. Otherwise it returns null.
 */
package com.solletia.plugin.core.device;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solletia.player.utils.Logger;
import com.solletia.player.utils.SystemInfo;
import com.solletia.plugin.core.api.mapping.params.DeviceStatParam;
import com.solletia.plugin.core.settings.DevicePrefs;

/** 类名称: DeviceStatCollector 类描述: 收集设备信息 */
public final class DeviceStatCollector {

	private static final String TAG = "DeviceStatCollector";
	private Context context;
	/**
	 * Created once in the constructor and reused, so every collect that reports a change returns
	 * this same instance, and callers holding it see later updates.
	 */
	private DeviceStatParam statParam;

	public DeviceStatCollector(Context ctx) {
		context = ctx;
		statParam = new DeviceStatParam();
	}

	/**
	 * 方法描述: <li>获取完整设备信息, <li>如果设备信息(系统版本、运营商、MAC、谷歌地图)改变, 会补全所有设备信息并返回, 否则返回null
	 * @return 设备信息, 未改变时为null
	 */
	public final DeviceStatParam collect() {
		DeviceStatParam result = null;
		Logger.debug(TAG, "isDeviceInfoChanged ");
		if (statParam != null) {
			// initPreInfo
			Logger.debug(TAG, "initPreInfo");
			final String os = SystemInfo.getOsVersion();
			Logger.debug(TAG, "initPreInfo os end");
			final int oper = SystemInfo.getOperator(context);
			Logger.debug(TAG, "initPreInfo oper end");
			// init local info
			final String mac = SystemInfo.getMac(context);
			Logger.debug(TAG, "initPreInfo mac end");
			final int hasGoogleMap = SystemInfo.hasGoogleMap() ? 1 : 0;
			Logger.debug(TAG, "initPreInfo google end");
			statParam.setOsVersion(os);
			statParam.setOperator(oper);
			statParam.setMac(mac);
			statParam.setHasGoogleMap(hasGoogleMap);
		}

		// get info (1: os_version, 3: mac_address, 2: operator, 5: has_google_map)
		final String preOS = DevicePrefs.getDeviceString(
				context, 1);
		final String preMac = DevicePrefs.getDeviceString(context,
				3);
		final int preOperator = DevicePrefs.getDeviceInt(
				context, 2);
		final int preHasGoogleMap = DevicePrefs.getDeviceInt(
				context, 5);
		final String newOS = statParam.getOsVersion();
		final String newMac = statParam.getMac();
		final int newOperator = statParam.getOperator();
		final int newHasGoogleMap = statParam.getHasGoogleMap();
		// check changed
		boolean result2 = false;
		// A null OS reading counts as unchanged and is not saved, so a failed read never
		// overwrites the stored value; the MAC check below follows the same rule.
		if (newOS != null && !newOS.equals(preOS)) {
			// OS changed
			DevicePrefs.putDeviceString(
					context,
					1,
					newOS);
			result2 = true;
		}
		if (newOperator != preOperator) {
			// operator changed
			DevicePrefs.putDeviceInt(
					context,
					2,
					newOperator);
			result2 = true;
		}
		if (newMac != null && !newMac.equals(preMac)) {
			// mac changed
			DevicePrefs.putDeviceString(
					context,
					3,
					newMac);
			result2 = true;
		}
		// On first run getDeviceInt returns -1 for the missing key, while hasGoogleMap is always 0
		// or 1, so the first collect always finds a change and returns full data.
		if (newHasGoogleMap != preHasGoogleMap) {
			DevicePrefs.putDeviceInt(
					context,
					5,
					newHasGoogleMap);
			result2 = true;
		}
		Logger.debug(TAG, "isDeviceInfoChanged: " + result2);
		if (result2) {
			if (statParam != null) {
				// initAllInfo
				Logger.debug(TAG, "initAllInfo");
				final DisplayMetrics metrics = new DisplayMetrics();
				final WindowManager winMgr = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				winMgr.getDefaultDisplay().getMetrics(metrics);

				// Width takes the smaller and height the larger screen dimension, so a 1920x1080
				// landscape screen reports width 1080 and height 1920 whatever the orientation.
				final int display_w = (metrics.widthPixels < metrics.heightPixels) 
						? metrics.widthPixels : metrics.heightPixels;
				final int display_h = (metrics.widthPixels > metrics.heightPixels) 
						? metrics.widthPixels : metrics.heightPixels;
				final float display_density = metrics.density;
				Logger.debug(TAG, "initPreInfo w h end");

				final Object[] cpuInfo = SystemInfo.getCpuInfo();
				String cpu = "";
				String cpuArch = "";
				// CPU type is element 0, and the architecture joins elements 1 and 2. With fewer
				// than three elements, or a null array, both stay empty strings.
				if (cpuInfo != null && cpuInfo.length >= 3) {
					cpu = String.valueOf(cpuInfo[0]);
					cpuArch = String.valueOf(cpuInfo[1]) + String.valueOf(cpuInfo[2]);
				}

				final boolean tablet = SystemInfo.isPad(context);
				Logger.debug(TAG, "initPreInfo isPad end: " + (tablet ? 1 : 0));

				final String brand = SystemInfo.getBrand();
				final String model = SystemInfo.getModel();
				Logger.debug(TAG, "initPreInfo model end");

				final long ram = SystemInfo.getRamSize();
				Logger.debug(TAG, "initPreInfo getRamInfo end");
				final int maxFreq = SystemInfo.getCpuMaxFreq();
				Logger.debug(TAG, "initPreInfo getMaxCpuFreq end");
				final long rom = SystemInfo.getRomSize();
				Logger.debug(TAG, "initPreInfo getRomInfo end");

				statParam.setWidth(display_w);
				statParam.setHeight(display_h);
				statParam.setDensity(display_density);
				statParam.setCpuType(cpu);
				statParam.setCpuArch(cpuArch);
				statParam.setBrand(brand);
				statParam.setModel(model);
				statParam.setRam(ram);
				statParam.setRom(rom);
				statParam.setCpuFrequency(maxFreq);
			}
			result = statParam;
		}
		return result;
	}
}

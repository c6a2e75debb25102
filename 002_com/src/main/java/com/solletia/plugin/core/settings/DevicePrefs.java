/*
 * Reads and writes device properties in the private device_prefrence SharedPreferences file,
 * choosing the stored key by an integer type code. String codes are 1, 3 and 4, and int codes are
 * 2 and 5. Any other code is ignored and the method returns its default. A null context also
 * yields the default without touching storage.
 */
package com.solletia.plugin.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** 设备信息存储 (1: os_version, 2: operator, 3: mac_address, 4: uuid, 5: has_google_map) */
public final class DevicePrefs {

	public static String getDeviceString(Context ctx, int type) {
		String result = null;
		if (ctx != null) {
			final SharedPreferences pref = ctx.getSharedPreferences("device_prefrence",
					Context.MODE_PRIVATE);
			switch (type) {
			case 1:
				result = pref.getString("os_version", null);
				break;

			case 3:
				result = pref.getString("mac_address", null);
				break;

			case 4:
				result = pref.getString("uuid", null);
				break;

			default:
				break;
			}
		}
		return result;
	}

	public static boolean putDeviceString(
			Context ctx, int type, String value) {
		// Returns true only when the commit succeeds. A null context, a null value or a non-string
		// code writes nothing and returns false.
		boolean result = false;
		if (ctx != null && value != null) {
			final SharedPreferences pref = ctx.getSharedPreferences(
					"device_prefrence",
					Context.MODE_PRIVATE);
			switch (type) {
			case 1:
				result = pref.edit().putString("os_version", value).commit();
				break;

			case 3:
				result = pref.edit().putString("mac_address", value).commit();
				break;

			case 4:
				result = pref.edit().putString("uuid", value).commit();
				break;

			default:
				break;
			}
		}
		return result;
	}

	public static int getDeviceInt(Context ctx, int type) {
		// -1 is the result for a missing key, a null context and an unknown code alike, so callers
		// cannot tell these cases apart.
		int result = -1;
		if (ctx != null) {
			final SharedPreferences pref = ctx.getSharedPreferences(
					"device_prefrence",
					Context.MODE_PRIVATE);
			switch (type) {
			case 2:
				result = pref.getInt("operator", -1);
				break;

			case 5:
				result = pref.getInt("has_google_map", -1);
				break;

			default:
				break;
			}
		}
		return result;
	}

	public static boolean putDeviceInt(Context ctx, int type, int value) {
		// Commits synchronously and returns whether the commit succeeded. There is no value check
		// here because an int cannot be null.
		boolean result = false;
		if (ctx != null) {
			final SharedPreferences pref = ctx.getSharedPreferences(
					"device_prefrence",
					Context.MODE_PRIVATE);
			switch (type) {
			case 2:
				result = pref.edit().putInt("operator", value).commit();
				break;

			case 5:
				result = pref.edit().putInt("has_google_map", value).commit();
				break;

			default:
				break;
			}
		}
		return result;
	}
}

package com.tencent.mtt.external.lightapp;

import android.net.Uri;

/**
 * All URIs share one authority and the "lightapp" segment, which the provider's "*" accepts; the
 * last segment selects the operation.
 */
public class LightAppUris {

	public static final Uri PLUGIN_LIST_URI = Uri.parse("content://com.android.browserirob.mtt_lightapp/lightapp/insert/pluginlist");
	public static final Uri INSERT_URI = Uri.parse("content://com.android.browserirob.mtt_lightapp/lightapp/insert");
	
	public static final Uri GET_URI = Uri.parse("content://com.android.browserirob.mtt_lightapp/lightapp/get");
	
	public static final Uri UPDATE_URI = Uri.parse("content://com.android.browserirob.mtt_lightapp/lightapp/update");
	
	public static final Uri DELETE_URI = Uri.parse("content://com.android.browserirob.mtt_lightapp/lightapp/delete");
}

/*
 * Exposes the light-app table through a content provider: every data entry point first runs
 * checkCaller, then matches the URI against the patterns registered in the static block and
 * forwards the call to the LightAppDatabase singleton. URIs that match no pattern throw
 * IllegalArgumentException. Insert also has a second route, which decodes a plugin list from a
 * byte array and hands it to the plugin service instead of touching the table.
 */
package com.tencent.mtt.external.lightapp;

import MTT.UniPluginRsp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.qq.taf.jce.JceInputStream;
import com.tencent.mtt.base.utils.CallerSignatureChecker;
import com.tencent.mtt.browser.plugin.PluginService;

public class LightAppContentProvider extends ContentProvider {
	private static final int INSERT = 0;
	private static final int GET = 1;
	private static final int UPDATE = 3;
	private static final int DELETE = 4;
	private static final int PLUGIN_LIST = 5;
	private static final UriMatcher URI_MATCHER;
	static
	{
		// With -1 as the no-match code, any unregistered path reaches each method's default branch
		// and throws; "*" matches any single first path segment.
		URI_MATCHER = new UriMatcher(-1);
		URI_MATCHER.addURI("com.android.browserirob.mtt_lightapp", "*/insert", INSERT);
		URI_MATCHER.addURI("com.android.browserirob.mtt_lightapp", "*/get", GET);
		URI_MATCHER.addURI("com.android.browserirob.mtt_lightapp", "*/update", UPDATE);
		URI_MATCHER.addURI("com.android.browserirob.mtt_lightapp", "*/delete", DELETE);
		URI_MATCHER.addURI("com.android.browserirob.mtt_lightapp", "*/insert/pluginlist", PLUGIN_LIST);
	}
	private void checkCaller()
	{
		// Runs before URI matching, so a rejected caller gets SecurityException even when the URI
		// is unknown.
		if(!(CallerSignatureChecker.isCallerAllowed(getContext())))
		{
			throw new SecurityException("Caller not allowed");
		}
	}
	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		
		checkCaller();
		// Stays -1 when the database call throws, because the exception is swallowed;
		// LightAppDatabase.delete also returns -1 without a where clause.
		int ret = -1;
		switch (URI_MATCHER.match(uri)) {
		case DELETE:
			try {
			ret = LightAppDatabase.getInstance().delete(where, whereArgs, getContext());
			} catch(Exception e)
			{
				
			}
			break;
		
		
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		checkCaller();
		Uri _uri = null;
		switch (URI_MATCHER.match(uri)) {
		case INSERT:
			// save inserts or updates by appid; on success the request URI itself is returned
			// rather than a row URI, and on failure the result is null.
			if(LightAppDatabase.getInstance().save(values, getContext()))
				_uri = uri;
			break;
			case PLUGIN_LIST:
			{
				// A null values object, a missing key or an empty array leaves _uri null without
				// calling the plugin service.
				if (values != null) {
					byte[] data = values.getAsByteArray("values_key_plugin_list");
					if (data != null && data.length > 0) {
						JceInputStream is = new JceInputStream(data);
						UniPluginRsp uniPluginRsp = new UniPluginRsp();
						// The encoding is set before readFrom so that strings are decoded as
						// UTF-8.
						is.setServerEncoding("UTF-8");
						uniPluginRsp.readFrom(is);
						PluginService.getInstance().handlePluginListRsp(uniPluginRsp);
						_uri = uri;
					}
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return _uri;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projects, String where,
			String[] whereArgs, String sortOrder) {
		checkCaller();
		Cursor cur = null;
		switch (URI_MATCHER.match(uri)) {
		case GET:
			 // The result can be null when the database or its open helper is unavailable.
			 cur = LightAppDatabase.getInstance().query(projects, where, whereArgs, sortOrder, getContext());
				break;
			
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return cur;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		checkCaller();
		int ret = -1;
		switch (URI_MATCHER.match(uri)) {
		case UPDATE:
			try {
			// As with delete, any exception from the database is swallowed and -1 is returned.
			ret = LightAppDatabase.getInstance().update(values, where, whereArgs, getContext());
			} catch(Exception e)
			{
				
			}
			break;
		
		
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return ret;
	}

}

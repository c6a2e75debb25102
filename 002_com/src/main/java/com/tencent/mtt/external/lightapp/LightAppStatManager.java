/*
 * Builds LightAppAction records and passes them to the stat manager. reportWithSource resolves a
 * source string into the shared source field, which reportPage then reads.
 */
package com.tencent.mtt.external.lightapp;

import MTT.LightAppAction;

import android.text.TextUtils;

import com.tencent.mtt.base.stat.StatManager3;

public class LightAppStatManager {

	private static LightAppStatManager INSTANCE = null;
	public String source = "";
	public static LightAppStatManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LightAppStatManager();
		}
		return INSTANCE;
	}

	private LightAppStatManager() {

	}

	void reportAction(int appId, int pageType, int action, String report, int position, int type, String src) {
		LightAppAction a = new LightAppAction();
		a.pageType = pageType;
		a.appId = appId;
		a.action = action;
		// Type 0 keeps the given position, type 1 forces 0, and other types leave the field's
		// default.
		switch (type) {
		case 0:
			a.position = position;
			break;
		case 1:
			a.position = 0;
			break;
		default:
			break;
		}
		a.report = report;
		a.source = src;			
		StatManager3.getInstance().reportLightApp(a);
	}
	
	public void reportPage(int appId, int pageType, String report)
	{
		// The pageType argument is passed as the action; the page type is fixed at 2, with
		// position 1 and type 0.
		reportAction(appId, 2, pageType, report, 1, 0, source);
	}
	
	public void reportWithSource(int appId, String report, boolean fromsearch, int clickFrom, String src)
	{
		// Example: empty src, fromsearch false and clickFrom 5 set source to "5", and clickFrom is
		// then reported as the action; the source persists for later reportPage calls.
		if (appId > 0) {
			if (TextUtils.isEmpty(src)) {
				if(fromsearch)
					source = "18";
				else
					source = clickFrom + "";
			} else {
				source = src;
			}
			reportPage(appId, clickFrom, report);
		}
	}
}

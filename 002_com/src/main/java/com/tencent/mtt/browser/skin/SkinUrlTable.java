/*
 * Fills a map supplied by the caller with fixed skin store URLs, each mapped to a short local
 * name: the store page, a stylesheet, four scripts and a data query. A null map is ignored, and
 * keys already present are overwritten.
 */
package com.tencent.mtt.browser.skin;

import java.util.HashMap;

public class SkinUrlTable {
	
    static public void addSkinUrls(HashMap<String, String> table)
    {
    	if (table != null)
    	{
            table.put("http://skinstore.example/skin/store", "store");
            table.put("http://skinres.example/actnew/skinReal/skinStyleReal.css", "skinStyleReal.css");
            table.put("http://skinres.example/actnew/skinReal/underZeptoReal.js", "underZeptoReal.js");
            table.put("http://skinres.example/actnew/skinReal/skinNativeAPIReal.js", "skinNativeAPIReal.js");
            table.put("http://skinres.example/actnew/skinReal/skinReportReal.js", "skinReportReal.js");
            table.put("http://skinres.example/actnew/skinReal/skinNewReal.js", "skinNewReal.js");
            // The query parameters stay in the short name; only the "?" is dropped.
            table.put("http://skinstore.example/skin/getSkinData?tid=0&from=0&to=2", "getSkinDatatid=0&from=0&to=2");
    	}
    }
	
}

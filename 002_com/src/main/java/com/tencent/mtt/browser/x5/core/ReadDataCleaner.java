/*
 * Empties every main-database table that holds read-mode channels, summaries, news content and
 * content structures when read data is cleared.
 */
package com.tencent.mtt.browser.x5.core;

import android.content.Context;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.browser.engine.DataCleaner;

public class ReadDataCleaner extends DataCleaner {

	@Override
	public void clearReadData(Context ctx) {
		DBHelper db = MainDatabase.getInstance();
		String tables[] = { "read_channel", "read_summary", "read_news_content", "read_news_content_pic",
				"read_news_content_struct", "read_mb_content_struct", "read_mb_channel" };
		for (String table : tables) {
			// Each table has its own try, so one failed delete does not stop the rest.
			try {
				db.deleteTable(table);
			} catch (Exception e) {
				// ignored
			}
		}
	}

}

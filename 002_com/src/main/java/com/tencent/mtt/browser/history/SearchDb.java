/*
 * Defines the columns of two database tables, search_history and search_action, as paired name and
 * type arrays that SqlUtils.createTableSql builds into each table's create SQL. It also holds two
 * WHERE fragments that split search_history rows by whether NAME equals SearchManager.defaultName.
 */
package com.tencent.mtt.browser.history;

import com.tencent.mtt.base.database.SqlUtils;

public class SearchDb {

	public static class SearchTables {
		public static class SearchHistoryTable {
			/**
			 * Index i of columnNames goes with index i of columnTypes; both arrays hold 10
			 * entries, so adding a column means adding to both at the same position.
			 */
			public static final String[] columnNames = {"ID", "NAME", "URL", "DATETIME", "SERVER_ID", 
				"VERSION", "LAST_OP_TIME", "IS_DELETE", "EXTENDTEXT", "EXTENDINT"};
			public static final String[] columnTypes = {"INTEGER PRIMARY KEY autoincrement", "TEXT DEFAULT NULL", "TEXT DEFAULT NULL", "INTEGER DEFAULT 0", "TEXT DEFAULT NULL", "INTEGER DEFAULT 0", 
				"INTEGER DEFAULT 1", "INTEGER DEFAULT 0", "TEXT DEFAULT NULL", "INTEGER DEFAULT 0"};
			public static String getCreateSql() {
				return SqlUtils.createTableSql("search_history", columnNames, columnTypes);
			}
			
		}
		
		public static class SearchActionTable {
			public static final String[] columnNames = {"ID", "client_id", "action", "is_uploading", "operate_time", "extend_int", "extend_text"};
			public static final String[] columnTypes = {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0",
				"INTEGER DEFAULT 0", "TEXT DEFAULT NULL"};
			public static String getCreateSql() {
				return SqlUtils.createTableSql("search_action", columnNames, columnTypes);
			}
		}
		
		public static class NameFilter {
			/**
			 * Built once, when the class loads, from SearchManager.defaultName. insertHistory
			 * stores typed search words under that name, so these clauses pick out those rows or
			 * all other rows.
			 */
			public static final String nameEqualsClause = "NAME='" + SearchManager.defaultName + "'";
			public static final String nameNotEqualsClause = "NAME<>'" + SearchManager.defaultName + "'";
			
		}
		
	}
	
}

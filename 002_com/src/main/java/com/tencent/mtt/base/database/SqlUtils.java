/*
 * Builds SQLite CREATE TABLE and DROP TABLE statements as plain strings. Each nested table class
 * holds its schema either as two parallel arrays of names and types, passed to createTableSql, or
 * as {name, type} pairs, passed to createTableSqlWithDefs, and its getCreateSql joins them into
 * one statement. Both builders return null instead of throwing when the schema is malformed, so a
 * caller that runs the result must expect null. The statements are built by string concatenation,
 * so table and column text goes into the SQL exactly as written.
 */
package com.tencent.mtt.base.database;

import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.homepage.HomePageBase;

public class SqlUtils {

    // The tableName fields below hold the DROP TABLE statement for their table.
    public static class Tables {

        /**
         * Six names match six types by index. Integer.valueOf(0) concatenates as "0", so the
         * second entry reads "INTEGER DEFAULT 0".
         */
        public static class AppStatusTable {
            public static final String[] columnNames = new String[]{"appid", "push_switch", "status_1", "status_2", "extend_int", "extend_text"};
            public static final String[] columnTypes = new String[]{"INTEGER NOT NULL", "INTEGER DEFAULT " + Integer.valueOf(0), "TEXT DEFAULT NULL", "TEXT DEFAULT NULL", "INTEGER DEFAULT " + Integer.valueOf(0), "TEXT DEFAULT NULL"};
            /**
             * Computed once when the class initializes, giving "DROP TABLE app_status;".
             */
            public static final String tableName = SqlUtils.dropTableSql("app_status");

            public static String getCreateSql() {
                return SqlUtils.createTableSql("app_status", columnNames, columnTypes);
            }
        }

        public static class SnapshotTable {
            /**
             * The 21 names pair by index with the 21 types below. Adding a name without a type
             * makes the lengths differ, and getCreateSql then returns null.
             */
            public static final String[] columnNames = new String[]{"_id", "uuid", "parent_uuid", "type", "title", "url", "folder_types", "order_index", "package_name", "deleted", "modified", "icon_url", "extend_int", "extend_text", "version"
                    , "property", "unaccessed", "lite_url", "extend_column_1", "extend_column_2", "push_app_uid"};
            /**
             * Some entries carry extra spaces or unusual defaults, for example "version" is paired
             * with "TEXT DEFAULT 1". All of it is copied into the statement unchanged.
             */
            public static final String[] columnTypes = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER NOT NULL UNIQUE", " INTEGER NOT NULL DEFAULT " + Integer.valueOf(0), "INTEGER DEFAULT " + Integer.valueOf(0), "TEXT", "TEXT", "INTEGER DEFAULT " + Integer.valueOf(0), "INTEGER DEFAULT " + Integer.valueOf(0), "TEXT DEFAULT NULL", "INTEGER DEFAULT " + Integer.valueOf(0), "INTEGER DEFAULT " + Integer.valueOf(0), "TEXT DEFAULT NULL", "INTEGER DEFAULT " + Integer.valueOf(-1),
                    "TEXT DEFAULT NULL", "TEXT DEFAULT " + Integer.valueOf(1), "INTEGER DEFAULT " + Integer.valueOf(0), "INTEGER DEFAULT " + Integer.valueOf(0), "TEXT DEFAULT NULL", "TEXT DEFAULT NULL", "TEXT DEFAULT NULL", "TEXT DEFAULT NULL"};
            public static final String tableName = SqlUtils.dropTableSql("snapshot");

            public static String getCreateSql() {
                return SqlUtils.createTableSql("snapshot", columnNames, columnTypes);
            }
        }

        public static class NaviTable {
            /**
             * Chosen from HomePageBase.isTablet when the class initializes. Changing isTablet
             * later does not rename the table, and this field holds the bare name rather than a
             * DROP statement.
             */
            public static final String tableName = (HomePageBase.isTablet ? "navi_pad" : "navi");

            public static class NaviColumns extends TableColumns {
                /**
                 * Each inner array must hold exactly two strings; one malformed pair makes
                 * createTableSqlWithDefs return null for the whole table.
                 */
                public static final String[][] columns = new String[][]{new String[]{"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"}, new String[]{"card_id", "INTEGER NOT NULL UNIQUE"}, new String[]{"type", "INTEGER"}, new String[]{"title", "TEXT DEFAULT NULL"}, new String[]{"url", "TEXT DEFAULT NULL"}, new String[]{"desc", "TEXT DEFAULT NULL"}, new String[]{"content", "TEXT DEFAULT NULL"}, new String[]{"position", "INTEGER DEFAULT " + 0}, new String[]{"version", "TEXT DEFAULT NULL"}, new String[]{"operate", "INTEGER"}, new String[]{"icon_id", "INTEGER"}, new String[]{"icon_version", "INTEGER"}, new String[]{"icon_info", "TEXT DEFAULT NULL"}, new String[]{"deleted", "INTEGER DEFAULT " + 0}, new String[]{"is_internal", "INTEGER"}, new String[]{"ex_info", "TEXT DEFAULT NULL"}, new String[]{"extend_int", "INTEGER"}, new String[]{"extend_text", "TEXT DEFAULT NULL"}};
            }

            public static String getCreateSql() {
                return SqlUtils.createTableSqlWithDefs(tableName, NaviColumns.columns);
            }
        }

        public static class NaviActionTable {
            /**
             * Like NaviTable, this picks the pad or phone name once, at class initialization.
             */
            public static final String tableName = (HomePageBase.isTablet ? "navi_action_pad" : "navi_action");

            public static class NaviActionColumns extends TableColumns {
                public static final String[][] columns = new String[][]{new String[]{"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"}, new String[]{"card_id", "INTEGER"}, new String[]{"action", "INTEGER"}, new String[]{"extend_int", "INTEGER"}, new String[]{"extend_text", "TEXT DEFAULT NULL"}};
            }

            public static String getCreateSql() {
                return SqlUtils.createTableSqlWithDefs(tableName, NaviActionColumns.columns);
            }
        }

        public static class SnapshotActionTable {
            /**
             * Eight names pair with eight types by index, so "position" gets "TEXT DEFAULT NULL"
             * and "operate_time" gets plain "INTEGER".
             */
            public static final String[] columnNames = new String[]{"_id", "action", "appid1", "appid2", "operate_time", "extend_int", "extend_text", "position"};
            public static final String[] columnTypes = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER NOT NULL", "INTEGER NOT NULL", "INTEGER DEFAULT -1", "INTEGER", "INTEGER DEFAULT 0", "TEXT DEFAULT NULL", "TEXT DEFAULT NULL"};

            public static String getCreateSql() {
                return SqlUtils.createTableSql("snapshot_action", columnNames, columnTypes);
            }
        }

        public static class BookmarkActionTable {
            public static final String[] columnNames = new String[]{"_id", "action", "from_id", "to_id", "from_order", "to_order", "is_uploading", "operate_time", "extend_int", "extend_text"};
            public static final String[] columnTypes = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "INTEGER DEFAULT -1", "INTEGER DEFAULT 0", "TEXT DEFAULT NULL"};
            public static final String tableName = SqlUtils.dropTableSql("bookmark_action");

            public static String getCreateSql() {
                return SqlUtils.createTableSql("bookmark_action", columnNames, columnTypes);
            }
        }

        public static class PcBookmarkTable {
            public static final String[] columnNames = new String[]{"_id", "title", "url", "folder", "deleted", "modified", "order_index", "dirty", "parent_uuid", "uuid", "ext2", "ext3", "ext4", "created"};
            /**
             * "created" is declared "LONG". SQLite accepts any type name, and under its affinity
             * rules this gives the column NUMERIC affinity.
             */
            public static final String[] columnTypes = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "INTEGER NOT NULL DEFAULT 0 ", "INTEGER NOT NULL DEFAULT 0", "INTEGER  NOT NULL  DEFAULT 0", "INTEGER  NOT NULL DEFAULT 0", "INTEGER NOT NULL DEFAULT 0", "INTEGER NOT NULL", "INTEGER NOT NULL UNIQUE", "INTEGER", "INTEGER", "INTEGER", "LONG"};
            public static final String tableName = SqlUtils.dropTableSql("pc_bookmark");

            public static String getCreateSql() {
                return SqlUtils.createTableSql("pc_bookmark", columnNames, columnTypes);
            }
        }

        public static class PadBookmarkTable {
            /**
             * Same columns and types as PcBookmarkTable. An edit to one of the two arrays pairs
             * must be copied into the other to keep the tables alike.
             */
            public static final String[] columnNames = new String[]{"_id", "title", "url", "folder", "deleted", "modified", "order_index", "dirty", "parent_uuid", "uuid", "ext2", "ext3", "ext4", "created"};
            public static final String[] columnTypes = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "INTEGER NOT NULL DEFAULT 0 ", "INTEGER NOT NULL DEFAULT 0", "INTEGER  NOT NULL  DEFAULT 0", "INTEGER  NOT NULL DEFAULT 0", "INTEGER NOT NULL DEFAULT 0", "INTEGER NOT NULL", "INTEGER NOT NULL UNIQUE", "INTEGER", "INTEGER", "INTEGER", "LONG"};
            public static final String tableName = SqlUtils.dropTableSql("pad_bookmark");

            public static String getCreateSql() {
                return SqlUtils.createTableSql("pad_bookmark", columnNames, columnTypes);
            }
        }

        public static class AppBookmarkTable {
            public static final String[] columnNames = new String[]{"_id", "title", "url", "folder", "deleted", "modified", "order_index", "dirty", "parent_uuid", "uuid", "ext2", "ext3", "ext4", "created"};
            /**
             * A third copy of the bookmark schema, used only for the "app_bookmark" table.
             */
            public static final String[] columnTypes = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "INTEGER NOT NULL DEFAULT 0 ", "INTEGER NOT NULL DEFAULT 0", "INTEGER  NOT NULL  DEFAULT 0", "INTEGER  NOT NULL DEFAULT 0", "INTEGER NOT NULL DEFAULT 0", "INTEGER NOT NULL", "INTEGER NOT NULL UNIQUE", "INTEGER", "INTEGER", "INTEGER", "LONG"};
            public static final String tableName = SqlUtils.dropTableSql("app_bookmark");

            public static String getCreateSql() {
                return SqlUtils.createTableSql("app_bookmark", columnNames, columnTypes);
            }
        }

        public static class ClipboardTable {
            public static final String[] columnNames = new String[]{"_id", "content", "type", "datatime", "match_url", "extend_int", "extend_text"};
            /**
             * Seven names pair with seven types. "datatime" defaults to 0 and "match_url" to NULL.
             */
            public static final String[] columnTypes = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT DEFAULT NULL", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "TEXT DEFAULT NULL", "INTEGER DEFAULT " + Integer.valueOf(0), "TEXT DEFAULT NULL"};
            public static final String tableName = SqlUtils.dropTableSql("clipboard");

            public static String getCreateSql() {
                return SqlUtils.createTableSql("clipboard", columnNames, columnTypes);
            }
        }
    }

    /**
     * Has no members; it only gives the column holder classes a common supertype.
     */
    public abstract static class TableColumns {
    }

    public static String createTableSql(String tableName, String[] columnNames, String[] columnTypes) {
        // Returns null for an empty table name, a null array, zero columns, or arrays of different
        // lengths, so no statement is ever built from partly paired columns.
        if (StringUtils.isEmpty(tableName) || columnNames == null || columnTypes == null || columnNames.length < 1 || columnNames.length != columnTypes.length) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(tableName).append(" ( ");
        int count = columnNames.length;
        int i = 0;
        while (i < count) {
            // The comma goes after every column but the last. For example, table "notes" with
            // names {"id","body"} and types {"INTEGER","TEXT"} gives "CREATE TABLE notes ( id
            // INTEGER,body TEXT);".
            sql.append(columnNames[i]).append(" ").append(columnTypes[i]);
            if (i != count - 1) {
                sql.append(",");
            }
            i++;
        }
        return sql.append(");").toString();
    }

    // each entry of columns is a {name, type} pair
    public static String createTableSqlWithDefs(String tableName, String[][] columns) {
        if (TextUtils.isEmpty(tableName) || columns == null || columns.length < 1) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(tableName).append(" ( ");
        int count = columns.length;
        for (int i = 0; i < count; i++) {
            String[] element = columns[i];
            // A null or wrong-sized pair stops the build and drops the text written so far; the
            // method returns null, not a partial statement.
            if (element == null || element.length != 2) {
                return null;
            }
            sql.append(element[0]).append(" ").append(element[1]);
            if (i != count - 1) {
                sql.append(",");
            }
        }
        return sql.append(");").toString();
    }

    public static String dropTableSql(String tableName) {
        // The statement has no IF EXISTS clause, so SQLite raises an error when it runs on a table
        // that does not exist.
        return "DROP TABLE " + tableName + ";";
    }
}

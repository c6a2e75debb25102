package com.tencent.mtt.base.database;

/** Another name for SqlUtils.Tables, whose table classes it shares. */
public class Tables extends SqlUtils.Tables {
}

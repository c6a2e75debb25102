package com.tencent.mtt.base.account;

/** The sync listener of AccountManager2, under the top-level name some callers import. */
public interface SyncCallback extends AccountManager2.SyncCallback
{
}

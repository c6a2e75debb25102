package com.tencent.mtt.base.account;

/** The head-image and login listener of AccountManager2, under the top-level name some callers import. */
public interface HeadImageListener extends AccountManager2.HeadImageListener
{
}

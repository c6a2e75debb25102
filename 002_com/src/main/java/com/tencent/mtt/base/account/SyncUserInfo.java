package com.tencent.mtt.base.account;

/** An account record in the older user files that AccountManager migrates: an AccountInfo with a visibility flag. */
public class SyncUserInfo extends AccountInfo
{
    private static final long serialVersionUID = 1L;

    public boolean isVisibled = true;
}

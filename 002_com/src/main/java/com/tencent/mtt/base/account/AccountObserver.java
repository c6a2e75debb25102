package com.tencent.mtt.base.account;

/** Told when the signed-in user changes; ids are the old and the new user's (empty for none). */
public interface AccountObserver
{
    void onUserSwitch(String oldUserId, String newUserId);
}

package com.tencent.mtt.browser.history;

/** The user a sync request was sent for, bound to the request so that an answer after a user switch is dropped. */
public class AccountKey
{
    public String userId;
}

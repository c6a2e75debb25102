package com.tencent.mtt.base.account.fastlink;

/**
 * Flag keys of a fast link: key k is the bit 1 << k of AccountInfo2.flags.
 */
public class AccountKeys {
    public static int makeKey(int key) {
        return 1 << key;
    }
}

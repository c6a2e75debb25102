/*
 * Combines the account icon listener and account callback contracts into one homepage callback
 * type.
 */
package com.tencent.mtt.browser.homepage;

import com.tencent.mtt.base.account.fastlink.AccountCallback;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;

public interface HomepageCallback  extends AccountIconListener, AccountCallback{

}

package com.tencent.mtt.browser.push.tips;

/** Told when an app's push switch changes (type 1 push, 2 alert). */
public interface PushSettingListener
{
    void onPushSettingChanged(int appId, int type, boolean on);
}

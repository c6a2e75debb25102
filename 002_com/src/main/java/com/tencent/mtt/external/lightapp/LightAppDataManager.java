package com.tencent.mtt.external.lightapp;

/**
 * The light apps' settings. Who wants to hear of their changes is an OnSettingChangeListener
 * (LightAppManager keeps a queue of them).
 */
public class LightAppDataManager {
    public interface OnSettingChangeListener {
    }
}

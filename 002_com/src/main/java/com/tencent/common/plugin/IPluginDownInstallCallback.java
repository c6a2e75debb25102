package com.tencent.common.plugin;

public interface IPluginDownInstallCallback {
}

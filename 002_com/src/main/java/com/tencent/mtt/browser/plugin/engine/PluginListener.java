/*
 * Callbacks PluginManager fires after a package is added or removed.
 */
package com.tencent.mtt.browser.plugin.engine;

public interface PluginListener 
{
    void onPluginInstalled(String packageName);
    
    void onPluginRemoved(String packageName);
}

/*
 * Declares one unit of work that StartupLoader's background thread executes in order.
 */
package com.tencent.mtt.browser;

public interface StartupTask
{
    public void execute();

}

package com.tencent.mtt.browser.plugin.engine;

/** What a plug-in passes with a page it asks the host to open (the host calls nothing on it yet). */
public interface OpenUrlListener
{
}

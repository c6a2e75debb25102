/*
 * Callback pair that is told when a file is added or removed.
 */
package com.tencent.mtt.browser.file;

public abstract interface FileChangeListener
{
	public abstract void onFileAdded(FSFileInfo file);
	public abstract void onFileRemoved(FSFileInfo file);
}

/*
 * Portal page that only keeps the file browser window it was given.
 */
package com.tencent.mtt.browser.file;

public class HostedFileAdapter extends PortalPage {
    public FileBrowserWindow controller;

    public HostedFileAdapter(FileBrowserWindow window) {
        controller = window;
    }
}

package com.tencent.mtt.browser.x5.core;

/** The kinds of an HTML5 file system a site may hold; the core takes the ordinal. */
public enum H5FileSystemType {
    TEMPORARY,
    PERSISTENT
}

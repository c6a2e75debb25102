package com.tencent.mtt.browser.file;
public class FSFileInfo {}

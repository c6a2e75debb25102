package com.tencent.mtt.browser.file;
public class FilePageParam { public FilePageParam(byte b){} public FilePageParam(){} }

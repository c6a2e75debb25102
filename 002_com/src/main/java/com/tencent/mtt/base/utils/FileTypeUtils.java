package com.tencent.mtt.base.utils;

/** Another name for FileTypeHelper, whose types and members it shares. */
public class FileTypeUtils extends FileTypeHelper {
}

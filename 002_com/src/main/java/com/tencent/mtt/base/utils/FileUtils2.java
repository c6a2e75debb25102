package com.tencent.mtt.base.utils;

public class FileUtils2 {
}

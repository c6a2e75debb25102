package com.tencent.common.http;

public class ContentType {
}

package com.tencent.common.http;

public class ApnException {
}

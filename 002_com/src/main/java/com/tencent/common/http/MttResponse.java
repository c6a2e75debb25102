package com.tencent.common.http;

public class MttResponse {
}

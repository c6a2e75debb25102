package com.tencent.mtt.base.http;

public class AltHttpRequester {
}

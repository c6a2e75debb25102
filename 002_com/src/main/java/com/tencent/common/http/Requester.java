package com.tencent.common.http;

public abstract class Requester {
}

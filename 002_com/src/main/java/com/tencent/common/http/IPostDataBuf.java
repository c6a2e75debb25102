package com.tencent.common.http;

public interface IPostDataBuf {
}

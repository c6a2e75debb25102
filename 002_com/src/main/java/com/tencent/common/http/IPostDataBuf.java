package com.tencent.common.http;

/** The body of a POST request, as bytes. */
public interface IPostDataBuf {
    byte[] toByteArray();
}

package com.tencent.common.http;

import java.io.IOException;

/** Thrown by a requester when the device has no network connection. */
public class ApnException extends IOException {
    public ApnException(String message) {
        super(message);
    }
}

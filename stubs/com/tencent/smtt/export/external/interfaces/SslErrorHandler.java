package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's SslErrorHandler. */
public interface SslErrorHandler {

    void proceed();

    void cancel();
}

package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's JsResult. */
public interface JsResult {

    void confirm();

    void cancel();
}

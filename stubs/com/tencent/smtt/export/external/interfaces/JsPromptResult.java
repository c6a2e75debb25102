package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's JsPromptResult. */
public interface JsPromptResult extends JsResult {

    void confirm(String value);
}

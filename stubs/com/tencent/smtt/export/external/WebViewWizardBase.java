package com.tencent.smtt.export.external;

/** Stand-in for the X5 web engine's WebViewWizardBase. */
public class WebViewWizardBase {
}

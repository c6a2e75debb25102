package com.tencent.smtt.export.internal;

/** Stand-in for the X5 web engine's QProxyPolicies. */
public class QProxyPolicies {
}

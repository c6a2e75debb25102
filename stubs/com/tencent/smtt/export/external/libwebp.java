package com.tencent.smtt.export.external;

/** Stand-in for the X5 web engine's libwebp. */
public class libwebp {
}

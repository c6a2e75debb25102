package com.tencent.smtt.webkit;

/** Stand-in for the X5 web engine's render debug switches, read and set by name through the wizard; they only hold their value here. */
public class WebSettings {
    public static boolean X5RenderTileDebug;
    public static boolean X5RenderMemoryDebug;
    public static boolean X5RenderPerformDebug;
}

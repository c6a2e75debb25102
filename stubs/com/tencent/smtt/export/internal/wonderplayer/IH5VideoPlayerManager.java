package com.tencent.smtt.export.internal.wonderplayer;

/** Stand-in for the X5 web engine's IH5VideoPlayerManager. */
public interface IH5VideoPlayerManager {
}

// Stand-in for the video plug-in SDK's copy of the JCE wire library: its structs are plain JCE
// structs, read and written by com.qq.taf.jce.
package com.tencent.mtt.video.export.taf.jce;

public abstract class JceStruct extends com.qq.taf.jce.JceStruct {
}

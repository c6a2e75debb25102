// Stand-in for the video plug-in SDK's copy of the JCE wire library: the same reader as com.qq.taf.jce.
package com.tencent.mtt.video.export.taf.jce;

public class JceInputStream extends com.qq.taf.jce.JceInputStream {
    public JceInputStream(byte[] data) {
        super(data);
    }
}

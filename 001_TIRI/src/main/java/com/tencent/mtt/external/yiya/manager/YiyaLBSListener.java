package com.tencent.mtt.external.yiya.manager;

/**
 * Told when a location fix ends. ret says whether it succeeded; address holds the encoded location
 * (null or empty when none was found). The return value says whether the listener took it.
 */
public interface YiyaLBSListener {
    boolean onLocationEnd(boolean ret, byte[] address);
}

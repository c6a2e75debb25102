package com.tencent.common.utils.gzip;

public class GZipInputStream {
}

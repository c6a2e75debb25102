package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

/** Stand-in for the X5 web engine's SslError: what was wrong with a page's certificate. */
public interface SslError {

    int getPrimaryError();

    String getUrl();

    SslCertificate getCertificate();

    boolean hasError(int error);
}

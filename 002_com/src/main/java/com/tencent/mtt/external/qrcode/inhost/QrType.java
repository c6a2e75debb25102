package com.tencent.mtt.external.qrcode.inhost;

/**
 * What a scanned QR code holds, as the result page is told in the "qrtype" extra.
 */
public enum QrType
{
  WIFI
}

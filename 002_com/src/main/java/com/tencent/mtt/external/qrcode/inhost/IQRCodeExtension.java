package com.tencent.mtt.external.qrcode.inhost;

import android.graphics.Bitmap;

/**
 * The QR plug-in's service (loaded by name as com.tencent.mtt.external.qrcode.ZxingUtils): finds a
 * QR code in an image and draws one for a text.
 */
public interface IQRCodeExtension
{
  /** Whether the ARGB pixels (width x height) hold a readable QR code. */
  boolean idetect(int[] pixels, int width, int height);

  /** The image scaled down to a size the detector handles, or null when it can't be read. */
  Bitmap igetAvaiableDimenBitmap(Bitmap bitmap);

  /** The encoded image decoded and scaled like igetAvaiableDimenBitmap(Bitmap). */
  Bitmap igetAvaiableDimenBitmap(byte[] imageData);

  /** A square black-on-white QR code of the text, size pixels wide, or null. */
  Bitmap iencode(String content, int size);
}

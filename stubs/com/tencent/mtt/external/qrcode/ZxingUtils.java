// Stand-in for the QR plug-in jar's service (com.tencent.mtt.qrcode.jar, loaded by name): hands the work on to com.google.zxing:core.
package com.tencent.mtt.external.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mtt.external.qrcode.inhost.IQRCodeExtension;

import java.util.EnumMap;
import java.util.Map;

public class ZxingUtils implements IQRCodeExtension
{
  /** Images are scaled so that their longer side is at most this. */
  static final int MAX_SIDE = 600;

  public ZxingUtils()
  {
  }

  /** The text of the QR code in the pixels, or null. */
  public static String decode(int[] pixels, int width, int height)
  {
    try
    {
      BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
      return new QRCodeReader().decode(image).getText();
    }
    catch (NotFoundException e)
    {
      return null;
    }
    catch (ReaderException e)
    {
      return null;
    }
  }

  @Override
  public boolean idetect(int[] pixels, int width, int height)
  {
    return pixels != null && width > 0 && height > 0 && decode(pixels, width, height) != null;
  }

  @Override
  public Bitmap igetAvaiableDimenBitmap(Bitmap bitmap)
  {
    if (bitmap == null || bitmap.isRecycled())
      return null;
    int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
    if (side <= MAX_SIDE)
      return bitmap;
    float scale = (float) MAX_SIDE / side;
    return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
  }

  @Override
  public Bitmap igetAvaiableDimenBitmap(byte[] imageData)
  {
    if (imageData == null)
      return null;
    return igetAvaiableDimenBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
  }

  @Override
  public Bitmap iencode(String content, int size)
  {
    if (content == null || content.isEmpty() || size <= 0)
      return null;
    try
    {
      Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
      hints.put(EncodeHintType.MARGIN, 1);
      BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
      int[] pixels = new int[size * size];
      for (int y = 0; y < size; y++)
      {
        for (int x = 0; x < size; x++)
          pixels[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
      }
      return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
    catch (WriterException e)
    {
      return null;
    }
  }
}

// Stand-in for the QR plug-in jar's scanning screen (com.tencent.mtt.qrcode.jar, loaded by name from CaptureActivity).
// There is no camera here: the screen's top-right button picks an image, zxing (through ZxingUtils) reads the code in
// it, and the text it holds goes to the browser as a VIEW intent, as any scanned link does.
package com.tencent.mtt.external.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.extension.ICaptureActivityImpl;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;

import java.io.InputStream;

public class CaptureActivityImpl implements ICaptureActivityImpl
{
  static final int REQUEST_IMAGE = 1;

  final CaptureActivity activity;

  public CaptureActivityImpl(CaptureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onTopRightButtonClick()
  {
    activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
  }

  @Override
  public void IOnActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
      return;
    String text = null;
    try (InputStream in = activity.getContentResolver().openInputStream(data.getData()))
    {
      Bitmap image = new ZxingUtils().igetAvaiableDimenBitmap(BitmapFactory.decodeStream(in));
      if (image != null)
      {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        text = ZxingUtils.decode(pixels, image.getWidth(), image.getHeight());
      }
    }
    catch (Exception e)
    {
      text = null;
    }
    if (text == null)
    {
      activity.lock_scan_error_hint.setVisibility(View.VISIBLE);
      return;
    }
    activity.mHasResult = true;
    Intent browser = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)).setComponent(browser.getComponent()));
    activity.closeZxing();
  }

  @Override
  public boolean IOnKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      activity.closeZxing();
      return true;
    }
    return false;
  }

  @Override
  public void IOnCreate()
  {
  }

  @Override
  public void IOnStart()
  {
  }

  @Override
  public void IOnResume()
  {
  }

  @Override
  public void IOnPause()
  {
  }

  @Override
  public void IOnDestroy()
  {
  }

  @Override
  public void setPID(String pid)
  {
  }

  @Override
  public void setQrcodeDes(String description)
  {
  }

  @Override
  public void onLightControlClick()
  {
  }

  @Override
  public void onBottomQrcodeLayoutClick()
  {
  }

  @Override
  public void onBottomOnecodeLayoutClick()
  {
  }
}

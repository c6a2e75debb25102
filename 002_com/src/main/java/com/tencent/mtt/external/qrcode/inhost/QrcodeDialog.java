/*
 * Shows one image in a plain dialog whose whole window is a white frame with a fit-centred
 * picture. prepare builds that content once and setBitmap fills it, so prepare must run before
 * setBitmap; a bitmap set earlier is dropped.
 */
package com.tencent.mtt.external.qrcode.inhost;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a QR code image full size; a tap anywhere closes it.
 */
public class QrcodeDialog extends Dialog
{
  private ImageView imageView;

  public QrcodeDialog(Activity activity)
  {
    super(activity);
  }

  /** Builds the content; call before show(). */
  public void prepare()
  {
    // A second call returns here, so the content is built only once and the window feature is
    // requested only once.
    if (imageView != null)
      return;
    // Android takes window features only before content is set, so this must precede
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    FrameLayout root = new FrameLayout(getContext());
    root.setBackgroundColor(Color.WHITE);
    imageView = new ImageView(getContext());
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // ImageView isn't clickable by default, so a tap on the picture also reaches this listener;
    // touches outside the window dismiss through setCanceledOnTouchOutside.
    root.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();
      }
    });
    setContentView(root);
    setCanceledOnTouchOutside(true);
  }

  public void setBitmap(Bitmap bitmap)
  {
    if (imageView != null)
      imageView.setImageBitmap(bitmap);
  }
}

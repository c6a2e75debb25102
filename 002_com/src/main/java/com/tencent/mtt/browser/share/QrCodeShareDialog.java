/*
 * Shows a dialog with a QR code for the shared page URL above a title line. The constructor builds
 * the views first and then asks DexPluginLoader to load the QR plugin asynchronously. The success
 * callback turns the plugin's IQRCodeExtension into a bitmap through createQrBitmap and draws it
 * into qrImageView. qrExtension and qrBitmap are shared by the constructor path, that callback and
 * onContentReady, which draws a fresh bitmap and resizes the image view. Tapping the image opens
 * it in ImageViewerWindow with the ShareInfo, and night mode dims it.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.external.qrcode.inhost.IQRCodeExtension;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class QrCodeShareDialog extends CommonDialog 
{
	private String titleText = null;
	private int titleTextSize;
	/**
	 * Initialised from a resource before the constructor body runs, so buildContent can already
	 * use it for the title height.
	 */
	private int titleHeight =ResourceHelper.getDimensionPixelSize(R.dimen.mo); 
	protected final int dialogMode = 1;
	ThemeTextView titleView3;
	QBImageView2 qrImageView;
	/**
	 * Image size in pixels: the j7 or j8 dimension minus 80, recomputed by both buildContent and
	 * onContentReady.
	 */
	private int qrImageSize;
	/**
	 * The load callback only generates a bitmap while this is still null, so that callback builds
	 * it at most once.
	 */
	Bitmap qrBitmap = null;
    /**
     * Still null when the constructor calls buildContent, so on that path the first QR image comes
     * from the plugin load callback.
     */
    IQRCodeExtension qrExtension = null;
    ShareInfo shareInfo;
    /**
     * Set in buildContent to three quarters of the screen width; for example, a 1080 px wide
     * screen gives 810.
     */
    private int dialogHeight;

	public QrCodeShareDialog(Context context, String caption, String leftTxt, ShareInfo shareInfo) 
	{
		super(context, caption, null, leftTxt);
		this.shareInfo=shareInfo;
		buildContent();
    	
    	// Must run after buildContent(), because the load callback only draws into qrImageView
    	// once that view exists.
    	loadQrPlugin();
	}

	private void loadQrPlugin() {
        // On failure nothing is drawn, so the dialog shows the title and an empty image view.
        DexPluginLoader.invokeAsync("com.tencent.mtt.qrcode.jar", "com.tencent.mtt.external.qrcode.ZxingUtils", 5006, new DexPluginLoader.LoadCallback() {
            
            @Override
            public void onSuccess(Object service) {
                // A service of any other type leaves qrExtension null; createQrBitmap then returns
                // null and nothing is drawn.
                if (service != null && service instanceof IQRCodeExtension) {
                    qrExtension = (IQRCodeExtension) service;
                }
                
                if (qrBitmap == null && qrImageView != null) {
                    qrBitmap = createQrBitmap(qrExtension);
                    
                    if (qrBitmap != null) {
                        qrImageView.setImageBitmap(qrBitmap);
                        // The final local lets the click listener keep opening this exact image
                        // even if qrBitmap is replaced later.
                        final Bitmap bitmap=qrBitmap;
                        qrImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) 
                            {
                            	if(bitmap!=null)
                            	{
                            		ImageViewerWindow.showShareImage(bitmap, shareInfo);
                            	}
                            }
                        });
                        qrImageView.invalidate();
                    }
                }
            }
            
            @Override
            public void onFailure() { }
        }, new Object[0]);
    }
	
	
	/**
	 * Night mode sets alpha 0x80 against 0xff by day, roughly half the opacity. Both views must
	 * already exist when this runs.
	 */
	private void applyThemeColors() {
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			qrImageView.setAlpha(0x80);
			titleView3.setTextColorName("theme_dialog_title_text");
		} else {
			qrImageView.setAlpha(0xff);
		}
	}
	
    /**
     * The bitmap is drawn at the full j7 size, while the view is j7 minus 80; FIT_CENTER scales it
     * into the view. Returns null when ext is null, and a null shareInfo passes a null URL to the
     * encoder.
     */
    Bitmap createQrBitmap(IQRCodeExtension ext) {
        Bitmap bitmap = null;
        Context context = BrowserEngine.getInstance().getContext();
        int size = (int) context.getResources().getDimension(R.dimen.j7);
        if (ext != null) {
            String url=null;
            if(shareInfo != null)
            	url=shareInfo.getUrl();
            bitmap = BitmapDecoder.createQrCode(url, size, ext);
        }
        return bitmap;
    }
	
	public void buildContent()
	{
		// Only a click on the view with id 101 dismisses the dialog; every other id is ignored.
		setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				switch (arg0.getId()) {
				case 101:
					dismiss();
					break;
				default:
					break;
				}
			}
		});
		            
        titleText = BrowserEngine.getInstance().getContext().getResources().getString(R.string.us); 
        
        titleTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hk);
		// Size rule: j7 minus 80, except in landscape on a screen that is not large, which uses j8
		// minus 80. For example, if j7 resolves to 400 px, the image height is 320 px.
		qrImageSize=(int) BrowserEngine.getInstance().getContext().getResources().getDimension(R.dimen.j7)-80;
		if(BrowserEngine.getInstance().isLandscape()) 
		{
			if(DeviceUtils2.isLargeScreen())
				qrImageSize = (int) (BrowserEngine.getInstance().getContext().getResources().getDimension(R.dimen.j7)-80);
			else
				qrImageSize=(int) (BrowserEngine.getInstance().getContext().getResources().getDimension(R.dimen.j8)-80);
		}
		else
		{
			qrImageSize=(int) (BrowserEngine.getInstance().getContext().getResources().getDimension(R.dimen.j7)-80);
		}
		
		dialogHeight=BrowserEngine.getInstance().getScreenWidth() * 3/ 4;
		
		titleView3 = new ThemeTextView(getContext());
		titleView3.setText(titleText);
		LinearLayout.LayoutParams lpTitle3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
		lpTitle3.topMargin=20;
		lpTitle3.bottomMargin=10;
		titleView3.setLayoutParams(lpTitle3);
		titleView3.setTextSize(titleTextSize);
		titleView3.setGravity(Gravity.CENTER);
		titleView3.setTextColorName("theme_dialog_title_text");
		
		// Reset so that a repeat call does not keep an older bitmap; it is rebuilt here only if
		// the plugin has already loaded.
		qrBitmap=null;
        if(qrExtension != null) 
        	qrBitmap=createQrBitmap(qrExtension);
        
        // create QR code view
        qrImageView = new QBImageView2(getContext());
        qrImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams qrLp=null;
		// The view is full width at this point; onContentReady later makes it a centred square of
		// qrImageSize.
		qrLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, qrImageSize);
		qrLp.topMargin=10;
		qrImageView.setLayoutParams(qrLp);
        if(qrBitmap!=null) 
        	qrImageView.setImageBitmap(qrBitmap);
        
        
        final Bitmap bitmap=qrBitmap;
        // Without a bitmap no click listener is set here; the plugin callback adds one when it
        // produces the image.
        if(qrBitmap!=null)
        {
        	qrImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) 
                {
                	if(bitmap!=null)
                	{
                		ImageViewerWindow.showShareImage(bitmap, shareInfo);
                	}
                }
            });
        	
        }
        
		
        // Runs after both views are created, because applyThemeColors touches qrImageView and
        // titleView3.
        applyThemeColors();
		// The image is added to the content before the title.
		addToContent(qrImageView);
		addToContent(titleView3);
		
	}
	
	@Override
	public void markResumePending() {
        super.markResumePending();
        // Reapplies the alpha and title colour so a change in night mode is picked up when this is
        // called.
        applyThemeColors();
    }
	
	@Override
	public void onContentReady()
	{
	   super.onContentReady();
	   // Here landscape is decided by comparing screen width with height. The size is the same
	   // j7/j8 rule as in buildContent.
	   qrImageSize=(int) BrowserEngine.getInstance().getContext().getResources().getDimension(R.dimen.j7)-80;
	   if(BrowserEngine.getInstance().getScreenWidth()>BrowserEngine.getInstance().getScreenHeight()) 
	  	{
		 if(DeviceUtils2.isLargeScreen())
			qrImageSize = (int) (BrowserEngine.getInstance().getContext().getResources().getDimension(R.dimen.j7)-80);
		 else
			qrImageSize=(int) (BrowserEngine.getInstance().getContext().getResources().getDimension(R.dimen.j8)-80);
	  	} 
	  	else 
	  	{
			qrImageSize=(int) (BrowserEngine.getInstance().getContext().getResources().getDimension(R.dimen.j7)-80);
	  	}
	
	    // The new bitmap is set only on the view; qrBitmap and the click listener keep the one
	    // made earlier.
	    if(qrExtension != null) qrImageView.setImageBitmap(createQrBitmap(qrExtension));
	   
	    LinearLayout.LayoutParams imgparams = (LinearLayout.LayoutParams)qrImageView.getLayoutParams();
	    // Both width and height become qrImageSize, so the view turns into a centred square
	    // instead of spanning the full width.
	    imgparams.width=qrImageSize;
	    imgparams.height=qrImageSize;
	    imgparams.gravity=Gravity.CENTER;
	    qrImageView.setLayoutParams(imgparams);
	    
	}
	    
}

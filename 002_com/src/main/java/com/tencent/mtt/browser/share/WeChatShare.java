/*
 * Base for WeChat targets that turns the finished share into a WX SDK message. All subclasses
 * share one lazily created IWXAPI. execute starts the URL step, registers the app id and marks
 * content ready. Once the picture and URL steps of ShareTask also finish, shareContent maps the
 * share type to a webpage, image or text message, picks the scene from isTimeline and sends it
 * when WeChat is usable.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.browserirob.R;
import com.android.browserirob.wxapi.WXEntryActivity;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.account.AccountConst;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

public abstract class WeChatShare extends ShareTaskWithUi {
	
	private static IWXAPI api;
	private static final String appId = AccountConst.WX_APPID;
	
	/**
	 * Created once, with the first context passed in and the constant app id; later calls return
	 * the same instance whatever context they get.
	 */
	public static IWXAPI getApi(Context pContext) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(pContext, appId, true);
		}
		return api;
	}

	/**
	 * A non-empty WeChat app id from public settings overrides the constant.
	 */
	public static String getAppId(Context pContext)
	{
	    PublicSettings ps = BrowserEngine.getInstance().getPublicSettings(pContext);
	    if (ps != null)
	    {
	        String sappid = ps.getWechatAppid();
	        if (!StringUtils.isEmpty(sappid))
	        {
	            return sappid;
	        }
	    }
	    
	    return appId;
	}
	
	public static boolean isWeChatAvailable() {
	    // Device type 3 never reports WeChat as available.
	    if(DeviceUtils2.getDeviceType() == 3)
	         return false;
	    
		// 接口为空，或支持发送消息且微信已安装
		return getDefaultApi() == null || (getDefaultApi().isWXAppSupportAPI() && getDefaultApi().isWXAppInstalled());
	}

	/**
	 * A transaction id is the prefix followed by the millisecond clock, so "img" at clock 42 gives
	 * "img42"; a null prefix gives the digits alone.
	 */
	private String makeTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static String getDefaultAppId() {
	    return getAppId(BrowserEngine.getInstance().getContext());
	}

	static private IWXAPI getDefaultApi() {
		return getApi(BrowserEngine.getInstance().getContext());
	}

	protected abstract boolean isTimeline();
	
	@Override
	protected void shareContent(int type, String contentText,String sourceUrl, Bitmap thumbnail, String imagePath, Bitmap webpageThumb, Bitmap imageThumb)
	{
		// Timeline image shares drop the URL, so the image object below takes the local image
		// path.
		if (type == 1 && isTimeline())
		{
			sourceUrl = null;
		}
		
		// Type 3 is sent as a webpage.
		if (type == 3)
		{
		    type = 0;
		}

        String title = getShareInfo().getTitle();
        String description = getShareInfo().getDescription();
        if (type == 2)
        {
            title = description;
        }
        // On the timeline, an owner page, when set, becomes the title and clears the description.
        if (isTimeline() && (getShareInfo().getOwnerPage() != null))
        {
            title = getShareInfo().getOwnerPage();
            description = "";            
        }
        
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXMediaMessage msg = new WXMediaMessage();
		
		switch (type) {
		case 0: 
            /*
             * 使用WXWebpageObject构造分享数据
             */
            WXWebpageObject webpage = new WXWebpageObject();
            msg.mediaObject = webpage;
            webpage.webpageUrl = sourceUrl; 
            /*
            * 设置消息的主标题*/
            msg.title = title;
            msg.description = description;
            msg.thumbData = BitmapUtils.Bitmap2Bytes(webpageThumb);
            req.transaction = makeTransaction("webpage");
	    	break;
		case 1:
	    	/* 
	    	 * 使用WXImageObject构造分享数据  
	    	 */
            WXImageObject img = new WXImageObject();
            msg.mediaObject = img;
            // An image URL is preferred, and the local path is used only when the URL is empty;
            // the thumbnail here also comes from webpageThumb.
            if(!TextUtils.isEmpty(sourceUrl))
            {
                img.imageUrl = sourceUrl;
            }
            else
            {
                img.imagePath = imagePath;
            }

            msg.title = title;
            msg.description = description;
            msg.thumbData = BitmapUtils.Bitmap2Bytes(webpageThumb);

            req.transaction = makeTransaction("img");
	    	break;
		case 2: 
			WXTextObject textObj = new WXTextObject();
            msg.mediaObject = textObj;
            textObj.text = contentText;

	    	msg.description = contentText;	    	
            req.transaction = makeTransaction("text");
	    	break;
		// Unknown types return without sending or showing any message.
		default:
			return;
		}
    
		req.message = msg;
		req.scene = isTimeline() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		if (isWeChatAvailable()) {
		    // isWeChatAvailable has just called getDefaultApi, which sets the static api used
		    // here.
		    api.sendReq(req);
			
			WXEntryActivity.isTimeLine = isTimeline();
			StatManager3.getInstance().reportBehaviorOnce(
					isTimeline() ? "N139" : "N138");
		} else {
			ToastHelper.showBottomToast(R.string.oa, Toast.LENGTH_SHORT);
		}
	}


    @Override
    public void execute()
    {
        // Order matters: super.execute needs shareTo to have run and starts the URL step,
        // ensureReady registers the app, and markContentReady sets the share text. The send itself
        // waits for the URL and picture callbacks.
        StatCollector.getInstance().recordAction(267);  
        super.execute();
        ensureReady();
        markContentReady();      
    }

    @Override
    public void showShareDialog()
    {
        SharePicLoader sp = new SharePicLoader();
        sp.prepare(getShareInfo(), this, true, false);
    }

    @Override
    public void ensureReady()
    {
        getDefaultApi().registerApp(getDefaultAppId());
    }

    @Override
    public boolean isAvailable()
    {
 
        // Registration doubles as the availability check, so calling isAvailable also registers
        // the app id.
        return getDefaultApi().registerApp(getDefaultAppId());
    }    
}

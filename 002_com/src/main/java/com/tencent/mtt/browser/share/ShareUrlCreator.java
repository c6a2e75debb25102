/*
 * Works out the URL a share should carry and returns it, with optional picture, title and summary,
 * through ShareUrlCallback. createShareUrl resolves and normalises the URL, then either posts it
 * straight away or sends a WUP request to the shareurl service. A reply with return code 0 and a
 * shareResp body delivers the server's fields. Any failure, other return code or unsent request
 * falls back to buildShareUrl's redirect URL. Every result goes through the Handler as a Bundle,
 * and resultCallback is cleared after the first delivery.
 */
package com.tencent.mtt.browser.share;

import MTT.LightReadInfo;
import MTT.ShareReq;
import MTT.ShareRsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class ShareUrlCreator
{
    final String tag = "ShareUrlCreater";
    /**
     * Return code that counts as success in onShareResponse.
     */
    private final int defaultCode = 0;
    ShareUrlCallback resultCallback;
    ShareUrlRequestCallback requestCallback;

    /**
     * Bound to the Looper of the thread that constructs this object, so the callback runs there
     * whichever thread a WUP response arrives on.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Only the first result after setCallback reaches the callback; later messages
                    // find resultCallback null and are dropped.
                    if (resultCallback != null && msg.obj instanceof Bundle)
                    {
                        Bundle data = (Bundle) msg.obj;
                        // The key is spelled IsShorUrl in every put and get, and must stay
                        // identical on both sides.
                        int isShortUrl = data.getInt("IsShorUrl");
                        String url = data.getString("Url");
                        String tail = data.getString("ShareTail");
                        String picUrl = data.getString("PicUrl");
                        String title = data.getString("Title");
                        String summary = data.getString("Summary");
                        // Locally built results put no PicUrl, Title or Summary, so
                        // Bundle.getString returns null for them.
                        resultCallback.onShareUrlReady(isShortUrl,
                                                       url,
                                                       picUrl,
                                                       title,
                                                       summary,
                                                       tail);
                        resultCallback = null;
                    }
                    break;

            }
        }
    };

    /**
     * Copies the server reply into the Bundle shape the Handler reads; isShortUrl keeps the
     * server's value instead of -1.
     */
    private void sendShareResult(ShareRsp shareRsp)
    {
        String shareUrl = shareRsp.url;
        String picUrl = shareRsp.picUrl;
        String title = shareRsp.title;
        int isShortUrl = shareRsp.isShortUrl;
        String tail = shareRsp.shareTail;
        String summary = shareRsp.summary;

        Bundle data = new Bundle();
        data.putInt("IsShorUrl", isShortUrl);
        data.putString("Url", shareUrl);
        data.putString("ShareTail", tail);
        data.putString("PicUrl", picUrl);
        data.putString("Title", title);
        data.putString("Summary", summary);

        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = data;
        message.sendToTarget();
    }

    /**
     * Returns false without sending when there is neither URL nor image, or no WUP context.
     * createShareUrl then builds the URL locally, as for a failed request.
     */
    private boolean requestShortUrl(String url, String summary, int shareTo,int shareSubType,String sourceTitle,String sourceUrl,LightReadInfo shareInfo,byte[] image,
            int flag, String subject)
    {
        boolean requested = false;
        if ((StringUtils.isEmpty(url) && image == null)
                || BrowserEngine.getInstance().getWupContext() == null)
        {
            return requested;
        }

        // Fields come from the caller's arguments; the optional ones are set only when present.
        ShareReq req = new ShareReq();
        req.userBase = BrowserEngine.getInstance().getUserBase();
        req.url = url;
        req.platform = 1;
        req.shareTo = shareTo;
        req.subType = shareSubType;
        req.sourceTitle = sourceTitle;
        req.sourceUrl = sourceUrl;
        req.flag = flag;
        try
        {
            req.summary = Integer.valueOf(summary);
        }
        catch (Exception ex)
        {
            // summary is not a number, leave it unset
        }
        if (shareInfo != null)
        {
            req.lightReadInfo = shareInfo;
        }
        if (image != null)
        {
            req.image = image;
        }
        if (!StringUtils.isEmpty(subject))
        {
            req.subject = subject;
        }
        WUPRequest wupRequest = new WUPRequest();
        wupRequest.setServerName("shareurl");
        wupRequest.setFuncName("fetchUrl");
        wupRequest.put("shareReq", req);
        wupRequest.setRequestCallBack(this.requestCallback);
        wupRequest.setNeedEncrypt(true);        
        // Type 61 must match the check in onWUPTaskSuccess, which ignores responses of any other
        // type.
        wupRequest.setType((byte) 61);
        WupSender.send(wupRequest);

        // true means the outcome will arrive later through requestCallback.
        requested = true;
        return requested;
    }

    /**
     * Local fallback: the URL stays as given when empty or when shareTo is 1, otherwise it becomes
     * a redirect URL. IsShorUrl -1 marks it as not from the server, and the second text argument
     * goes out as ShareTail.
     */
    private void sendResult(String tail,
                            String shareTitle,
                            String url,
                            String summary,
                            int shareTo,int shareSubType,String sourceUrl)
    {
        String shareUrl = url;
        if (!StringUtils.isEmpty(url) && shareTo != 1)
        {
            shareUrl = buildShareUrl(tail,shareTitle,url,summary,shareTo,shareSubType,sourceUrl);
        }

        Bundle data = new Bundle();
        data.putInt("IsShorUrl", -1);
        data.putString("Url", shareUrl);
        data.putString("ShareTail", shareTitle);

        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = data;
        message.sendToTarget();
    }

    /**
     * Builds base + "sa?f=<shareTo>&p=<subType>&url=<encoded url>". Example: a 30-character base,
     * plus "sa?f=2&p=0&url=" (15), plus a 60-character encoded URL is 105; with 20 characters of
     * title and tail the total, 125, is under 140, so the redirect is used. A 30-character
     * sourceUrl would push it to 155, so no purl is added. sourceUrl is appended without encoding.
     */
    String buildShareUrl(String tail,String shareTitle,String url,String summary,int shareTo,int shareSubType,String sourceUrl)
    {
        String shareUrl = url;
        String baseUrl = ShareManager.getInstance().getBaseUrl();
        String redirectUrl = baseUrl + "sa?f=" + shareTo + "&p=" + shareSubType + "&url=";
        redirectUrl = redirectUrl + URLEncoder.encode(url);
        // the original url is kept when the redirect url gets too long
        if ((redirectUrl + shareTitle + tail).length() < 140)
        {
            if (!StringUtils.isEmpty(sourceUrl)
                    && ((redirectUrl + sourceUrl + shareTitle + tail).length() < 140))
            {
                shareUrl = redirectUrl + "&purl=" + sourceUrl;
            }
            else
            {
                shareUrl = redirectUrl;
            }
        }
        return shareUrl;
    }

    /**
     * A request already sent still holds the old callback object; its later result posts a message
     * that is dropped because resultCallback is now null.
     */
    public void reset()
    {
        resultCallback = null;
        requestCallback = null;
    }

    public void createShareUrl(ShareInfo shareInfo,String summary,ShareUrlCallback callback)
    {
        setCallback(callback);
        // shareTo and shareSubType come from getSubType and getLimit and are sent, and embedded in
        // redirect URLs, as they are.
        int shareTo = shareInfo.getSubType();
        int shareSubType = shareInfo.getLimit();
        String sourceUrl = shareInfo.getPageUrl();
        LightReadInfo shareLightInfo = shareInfo.getReadInfo();
        byte[] image = shareInfo.getImageData();
        String subject = shareInfo.getMessage();
        boolean valid = shareInfo.isValidUrl();
        String sourceTitle = shareInfo.getTitle();
        int flag = shareInfo.getFlags();
        String tail = "";
        String url = BrowserFileHelper.resolveUrlOrLocal(shareInfo.getUrl());
        if (!StringUtils.isEmpty(url))
        {
            if (shareTo == 4)
            {
                int start = url.lastIndexOf("&url=");
                if (start != -1)
                {
                    String subfix = url.substring(start);
                    String encoded = URLDecoder.decode(subfix);
                    url = url.replace(subfix, encoded);
                }
            }
            // tail is the normalised URL that is both sent to the server and shared; it stays
            // empty when the resolved URL is empty.
            tail = UrlUtils2.fixUrl(url);
        }

        String sourceTail;
        // For type 1, sourceTail is the normalised file path, or fixUrl applied to "local" when no
        // URL was resolved; other types send an empty string.
        if (shareInfo.getType() == 1)
        {
            String path = "";
            String urlTail = "";
            if (!StringUtils.isEmpty(shareInfo.getFilePath()))
            {
                path = shareInfo.getFilePath();
            }
            if (!StringUtils.isEmpty(shareInfo.getUrl()))
            {
                urlTail = shareInfo.getUrl();
            }
            sourceTail = UrlUtils2.fixUrl(StringUtils.isEmpty(tail) ? "local" : path);
            if (UrlUtils2.isLocalUrl(urlTail, false))
            {
                UrlUtils2.fixUrl(urlTail);
            }
        }
        else
        {
            sourceTail = "";
        }

        // The server is asked only when the info does not report a valid URL; otherwise tail
        // itself is posted with IsShorUrl -1 and an empty ShareTail.
        if(!valid && sourceTail != "local")
        {
            // The request callback keeps what the fallback needs: the title, an empty tail, the
            // URL, shareTo as mode and shareSubType as platform.
            requestCallback = new ShareUrlRequestCallback(sourceTitle,"",tail,shareTo,summary,shareSubType,sourceUrl);
            // sourceTail is passed in the sourceTitle slot of the request.
            if (!requestShortUrl(tail,summary,shareTo,shareSubType,sourceTail,sourceUrl,shareLightInfo,image,flag,subject))
            {
                // Nothing was sent, so the fallback runs at once on this thread and posts the
                // locally built URL.
                requestCallback.onWUPTaskFail(null);
            }
        }
        else
        {
            Bundle data = new Bundle();
            data.putInt("IsShorUrl", -1);
            data.putString("Url", tail);
            data.putString("ShareTail", "");

            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = data;
            message.sendToTarget();
        }
    }

    public void setCallback(ShareUrlCallback callback)
    {
        this.resultCallback = callback;
    }

    /**
     * isShortUrl is -1 for URLs built on the device and otherwise the server's value; picUrl,
     * title and summary can be null.
     */
    public static interface ShareUrlCallback
    {
        public void onShareUrlReady(int isShortUrl,
                                    String url,
                                    String picUrl,
                                    String title,
                                    String summary,
                                    String tail);
    }

    /**
     * Inner class, so its results go through the outer handler and use the outer buildShareUrl.
     */
    class ShareUrlRequestCallback implements IWUPRequestCallBack
    {
        String url;
        String title;
        String shareTail;
        int mode;
        String summary;
        int platform;
       String sourceUrl;

        public ShareUrlRequestCallback(String title,String shareTail,String url,int mode,String summary,int platform,String sourceUrl)
        {
            super();
            this.url = url;
            this.mode = mode;
            this.summary = summary;
            this.platform = platform;
            this.sourceUrl = sourceUrl;
            this.title = title;
            this.shareTail = shareTail;
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }

        /**
         * Also called directly when nothing was sent. It overwrites the url field with the
         * redirect URL before posting it.
         */
        @Override
        public void onWUPTaskFail(WUPRequestBase request)
        {
            if (!StringUtils.isEmpty(url) && mode != 1)
            {
                url = buildShareUrl(title,shareTail,url,summary,mode,platform,sourceUrl);
            }

            Bundle data = new Bundle();
            data.putInt("IsShorUrl", -1);
            data.putString("Url", url);
            data.putString("ShareTail", shareTail);

            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = data;
            message.sendToTarget();
        }

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
        {
            // A response of another request type sends no message at all; a null request or
            // response is treated as failure.
            if (request != null && response != null)
            {
                int reqType = request.getType();
                if (reqType == 61)
                {
                    onShareResponse(true, response, title,shareTail,url,summary,mode,platform,sourceUrl);
                }
            }
            else
            {
                onWUPTaskFail(request);
            }
        }

    }

    /**
     * Return code 0 with a shareResp body gives the server's result; anything else, including
     * success false or a null response, falls back to the local redirect URL.
     */
    void onShareResponse(boolean success,
                         WUPResponseBase response,
                         String title,String shareTail,
                         String url,
                         String summary,
                         int mode,
                         int platform,String sourceUrl)
    {
        if (success && response != null)
        {
            Integer rc = response.getReturnCode();
            if (rc != null && rc == defaultCode
                    && response.get("shareResp") != null)
            {
                ShareRsp rsp = (ShareRsp) response.get("shareResp");
                sendShareResult(rsp);
            }
            else
            {
                sendResult(title,shareTail,url,summary,mode,platform,sourceUrl);
            }

        }
        else
        {
            sendResult(title,shareTail,url,summary,mode,platform,sourceUrl);
        }
    }
}

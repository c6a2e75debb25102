/*
 * Posts the finished share text to a microblog server through a WUP request tied to the logged-in
 * account. shareContent runs the base version and reads account 0's sid. Then, on a new thread, it
 * builds a UniAttribute payload, encrypts it with ByteCipher and sends it as the "cannon" field of
 * a WUPRequest. The shared WupCallback decrypts the reply's "cannon" field and treats ret 0 as
 * success and anything else as an error. ensureReady asks for login on the same account slot, and
 * isAvailable checks that it exists.
 */
package com.tencent.mtt.browser.share;

import android.graphics.Bitmap;
import android.os.IBinder;

import com.android.browserirob.R;
import com.qq.jce.wup.UniAttribute;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.crypto.ByteCipher;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class TencentWeiboShare extends ShareNotifyBase {
    
    /**
     * Both the request cipher and the reply cipher are built from these bytes, so the two paths
     * must use the same key.
     */
    private final String encryptKey = "CANNON_KEY_PLACEHOLDER";

    /**
     * One callback instance serves every request this target sends.
     */
    WupCallback callback = new WupCallback();
    
    public class WupCallback implements IWUPRequestCallBack
    {

        @Override
        public IBinder asBinder()
        {
            return null;
        }

        @Override
        public void onWUPTaskFail(WUPRequestBase request)
        {
            postErrorMessage();
        }

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
        {
            // A missing request or response counts as a failed share.
            if (null == request || null == response)
            {
                postErrorMessage();
                
                return;
            }    
            
            // Replies to requests of any other type are ignored without a message.
            if(request.getType() == requestType)
            {
                try {              
                    UniAttribute ua = new UniAttribute();                       
                    // Success needs a "cannon" field that decrypts to non-null bytes and decodes
                    // as UTF-8 to a ret of 0. A missing field, a null decryption, or a missing or
                    // non-zero ret all post the error message.
                    if( response.get("cannon")!=null)
                    {
                        ua.setEncodeName("UTF-8");
                        ByteCipher aCannon = new ByteCipher(encryptKey.getBytes());
                        byte[] data = (byte[]) response.get("cannon");
                        
                        data = aCannon.decrypt(data);
                        if(null != data)
                        {
                            ua.decode(data);
                            Integer ret = (Integer)ua.get("ret");
                            String errstring = (String)ua.get("errorstring");
                            
                            if(ret!=null && ret.intValue() == 0)
                            {
                                notifyShareFinished();
                                StatManager3.getInstance().reportBehaviorOnce("N134");
                            }
                            else
                            {
                                postErrorMessage();
                            }
                        }
                        else
                        {
                            postErrorMessage();
                        }              
                    }
                    else
                    {                      
                        postErrorMessage();
                    }
                }
                catch (Exception ex)
                {
                    // Cast and decode failures also post the error message.
                    postErrorMessage();
                } 
            }
        }
        
    }
    
    /**
     * Tag set on each request and checked in the callback to match replies.
     */
    final byte requestType = 1;
    
    @Override
    public int getType()
    {
        return 2;
    }
    
    @Override
    protected void shareContent(final int type, final String contentText, final String sourceUrl, final Bitmap thumbnail, final String imagePath, final Bitmap webpageThumb, final Bitmap imageThumb)
    {
        super.shareContent(type, contentText, sourceUrl, thumbnail, imagePath, webpageThumb, imageThumb);
        
        final WupRequestManager manager = BrowserEngine.getInstance().getWupContext();
        // With no WUP manager, nothing is sent and no error is shown.
        if (manager != null)
        {
            final AccountInfo account = BrowserEngine.getInstance().getAccountManager().getAccountInfo(0);
            // Without a logged-in account, the error is posted before any thread starts.
            if(null == account)
            {
                postErrorMessage();
                return;
            }
            final String sid = account.sid;
            
            // Encoding, encryption and sending run on a separate thread; the result arrives later
            // through the callback.
            new Thread("shareToTXWB") {
                @Override
                public void run() {
                    manager.nextRequestId();
                    byte[] licence = "123".getBytes();
                    String url = "http://msg.example/g/api";
                    String funcName = "postMsg";
                    
                    UniAttribute ua = new UniAttribute();
                    ua.setEncodeName("UTF-8");
                    
                    // 是否包含图片
                    byte[] picData = BitmapUtils.Bitmap2Bytes(thumbnail);
                    // A picture is attached only when the thumbnail converts to bytes and the
                    // share type is not 2, so a text share never uploads one. With a picture, the
                    // upload URL and postPicMsg are used, and picData and picType are added.
                    boolean hasPic = (type != 2 && picData != null) ? true : false;
                    
                    // 是否是发送带图片的微博
                    if(hasPic)
                    {
                        url = "http://upload.example:8080/fileupload_cannon/api";
                        funcName = "postPicMsg";

                        ua.put("picData", picData);
                        ua.put("picType", (byte)0);
                    }
                    
                    ua.put("postType", (byte)0);
                    ua.put("content", contentText );

                    // The payload is encoded first and then encrypted with the same key the
                    // callback decrypts with.
                    ByteCipher aCannon = new ByteCipher(encryptKey.getBytes());
                    byte[] data = ua.encode();
                    data = aCannon.encrypt(data);

                    WUPRequest request = new WUPRequest();
                    request.setServerName("MicroBlogServer");
                    request.setFuncName(funcName);
                    
                    request.put("Q-UA", "ADRQBX40/");
                    request.put("sid", sid);
                    request.put("version", 0);
                    request.put("licence", licence);
                    request.put("gzip", false);                   
                    request.put("cannon", data);

                    request.setRequestCallBack(callback);
                    // Sets the type that the callback compares against, so replies to this request
                    // are handled.
                    request.setType(requestType);
                    request.setUrl(url);

                    WupSender.send(request);
                }
            }.start();
        }
    }
    

    @Override
    public String getName()
    {
        return ResourceHelper.getStringById(R.string.pe);
    }

    @Override
    public Bitmap getIcon()
    {
        return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_tencentwb);
    }
    

    @Override
    protected int shareIfReady()
    {
        // As in QzoneMoodShareTarget: the share starts from shareContent.
        return -1;
    }

    @Override
    public int getMaxCount()
    {
        return 140;
    }

    @Override
    public void ensureReady()
    {
        // Asks for login on account 0, the slot that shareContent and isAvailable read, and passes
        // this object to the account manager.
        BrowserEngine.getInstance().getAccountManager().requestLogin(0, "QBNATIVELOGOPREFIX_2130838241", this, 1);
    }

    @Override
    public String getTypeId()
    {
        return String.valueOf(1);
    }

    @Override
    public boolean isAvailable()
    {
        // Available exactly when account 0 has account info; no network check is made.
        return BrowserEngine.getInstance().getAccountManager().getAccountInfo(0) != null;
    }
}

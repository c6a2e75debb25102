package com.tencent.mtt.browser.share;

import com.tencent.mtt.browser.share.fastspread.FastSpreadShare;

public class ShareHandlerFactory
{
    /**
     * Maps a share-target code to a target and never returns null. Code 6 and any unknown code get
     * DefaultShareTarget.
     */
    public static ShareTarget create(int shareTo)
    {
        ShareTarget target;
        switch (shareTo)
        {
            case 0:
                target = new FastSpreadShare();
                break;
            case 1:
                target = new EmailShareTarget();
                break;
            case 2:
                // When setDialogListener returns false, the fallback target is used instead. Qzone
                // and Sina Weibo below follow the same rule.
                if(WeiboShare.setDialogListener())
                {
                    target = new WeiboShare();                    
                }
                else
                {
                    target = new WeiboFallbackShareTarget();
                }
                break;
            case 3:
                if(QzoneShareTarget.setDialogListener())
                {
                    target = new QzoneShareTarget();
                }
                else
                {
                    target = new QzoneFallbackShareTarget();
                }
                break;
            case 4:
                target = new SmsShareTarget();
                break;
            case 5:
                target = new CopyShareTarget();
                break;
            case 7:
                target = new WeixinFriendsShareTarget();
                break;
            case 8:
                target = new WeixinTimelineShareTarget();
                break;
            case 9:
                target = new ChirpShareTarget();
                break;
            case 10:
                target = new BrowserShareTarget();
                break;
            case 11:
                if(SinaWeiboShareTarget.setDialogListener())
                {
                    target = new SinaWeiboShareTarget();
                }
                else
                {
                    target = new SinaWeiboFallbackShareTarget();                   
                }
                break;
            case 12:
                target = new QQFriendsShareTarget();
                break;
            default:
                target = new DefaultShareTarget();
                break;

        }

        return target;
    }
}

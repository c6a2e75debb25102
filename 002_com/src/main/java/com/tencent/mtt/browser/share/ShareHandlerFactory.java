/*
 * Picks the share handler for a numeric destination code with one static switch, building a new
 * ShareTarget instance on every call rather than reusing one. Three codes choose between two
 * classes at call time, based on a static check made through the preferred class.
 */
package com.tencent.mtt.browser.share;

import com.tencent.mtt.browser.share.fastspread.FastSpreadShare;

public class ShareHandlerFactory
{
    /**
     * Maps a share-target code to the target whose getType() is that code (the share menu's item
     * ids), and never returns null. Code 6 and any unknown code get DefaultShare. Without the
     * Weibo, Qzone or Sina Weibo app the target shares another way.
     */
    public static ShareTarget create(int shareTo)
    {
        // Every switch branch, the default included, assigns target, so it is always set before
        // the return.
        ShareTarget target;
        switch (shareTo)
        {
            case 0:
                target = new FastSpreadShare();
                break;
            case 1:
                target = new WeChatSessionShare();
                break;
            case 2:
                // Tested on every call; false gives TencentWeiboShare for the same code 2.
                if(WeiboShare.isWeiboInstalled())
                {
                    target = new WeiboShare();                    
                }
                else
                {
                    target = new TencentWeiboShare();
                }
                break;
            case 3:
                // The boolean returned by this static call picks the class: true gives
                // QzoneShareTarget, false gives QzoneMoodShareTarget.
                if(QzoneShareTarget.setDialogListener())
                {
                    target = new QzoneShareTarget();
                }
                else
                {
                    target = new QzoneMoodShareTarget();
                }
                break;
            case 4:
                target = new QQShareHandler();
                break;
            case 5:
                target = new ShareChooserDialog();
                break;
            case 7:
                target = new QrCodeShareTarget();
                break;
            case 8:
                target = new WeChatTimelineShare();
                break;
            case 9:
                target = new ChirpShareTarget();
                break;
            case 10:
                target = new BrowserShareTarget();
                break;
            case 11:
                // Same pattern as code 3: this static call's result decides between
                // SinaWeiboShareTarget and the fallback class.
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
                target = new FriendsCircleShareTarget();
                break;
            default:
                target = new DefaultShare();
                break;

        }

        return target;
    }
}

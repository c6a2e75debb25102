/*
 * Abstract share pipeline that gathers a share in three independent steps and sends it once all of
 * them have finished. shareTo stores the ShareInfo and copies its fields. execute then asks a
 * ShareUrlCreator for the share URL, and its callback onShareUrlReady fills in the title, host and
 * image and either starts picture loading or skips it. Picture loading ends in onPicsReady or
 * onFailed, and subclasses call markContentReady. Each step sets one flag and calls shareIfReady,
 * which finalizes the text and calls the subclass's shareContent.
 */
package com.tencent.mtt.browser.share;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UrlUtils2;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ShareTask implements ShareTarget,
        SharePicLoader.SharePicCallback, ShareUrlCreator.ShareUrlCallback {
        private String title;
    private String subject = "";
    private int shareType = -1;
    private Bitmap thumbnail;
        private Bitmap imageThumb;
        private Bitmap webpageThumb;
    private String extraText = "";
    private int sourceType = -1;
    private String sourceUrl = "";
    private String sourceHost = "";
    private String imagePath;
    // 分享页面的类型
        private int pageType = 100;
    // 分享内容的类型
        private int infoType = 1;
    private String shareText = "";

    // 当前分享的内容
    private ShareInfo shareInfo;
    private ShareUrlCreator popup;

    /**
     * The three readiness flags can be set in any order, and the share goes out on whichever call
     * sets the last one; nothing in this class clears them.
     */
    protected boolean contentReady = false;
    protected boolean infoReady = false;
    protected boolean imageReady = false;

    /**
     * 显示发送结果。
     * @param success
     */
    protected static void showToast(boolean success) {
        if (success) {
            ToastHelper.showBottomToast(R.string.oy,
                    Toast.LENGTH_SHORT);
        } else {
            // A failed send shows the error toast only while the SD card is available; otherwise
            // no message appears.
            if (BrowserFileHelper.checkSdcardAvailable()) {
                ToastHelper.showBottomToast(R.string.oz,
                        Toast.LENGTH_SHORT);
            }
        }
    }

    public void setShareText(String shareText)
    {
        this.shareText = shareText;
    }
    
    protected void markContentReady()
    {
        contentReady = true;
        shareIfReady();
    }
    
    private void shareIfReady()
    {
        // If any flag is still false this does nothing; the later step that sets that flag calls
        // back in here.
        if (contentReady && imageReady && infoReady)
        {
            finalizeContent();
            shareContent(shareType, shareText, sourceUrl, thumbnail, imagePath, webpageThumb, imageThumb);
        }
    }
    
    protected void finalizeContent()
    {
        sourceUrl = UrlUtils2.normalizeUrl(sourceUrl);
        if (shareType == 2)
        {
            // For share type 2 on any target except QQShareHandler, display mode 8 drops the URL,
            // so it is left out of the text built below.
            if(!(this instanceof QQShareHandler) )
            {
                if (shareInfo.getDisplayMode() == 8)
                { 
                    sourceUrl = "";
                }
            }
        }

        String tag = "";
        // The "&t=" tag is added only for source type 1 with a non-empty URL; for example, type id
        // "9" gives "&t=9".
        if (sourceType == 1)
        {
            if (!StringUtils.isEmpty(sourceUrl))
            {
                tag = "&t=" + getTypeId();
            }
        }

        extraText = "";
        
        // The text is chosen in this order: an explicit share text gets a space and the URL
        // appended; otherwise, with no URL, it is the description plus a space; otherwise it is
        // description, URL and tag, so description D, URL U and tag "&t=9" give "D U&t=9".
        // extraText is empty at this point.
        if (!StringUtils.isEmpty(shareText)) 
        {
            shareText += (" " + sourceUrl);
        } 
        else if (StringUtils.isEmpty(sourceUrl))
        {
            shareText = shareInfo.getDescription() + " " + extraText;
        } 
        else 
        {
            shareText = (shareInfo.getDescription() + " " + sourceUrl + tag + extraText);
        }

        StatManager3.getInstance();
        // Source type 1 reports in_share_suss; any other value, including the initial -1, reports
        // out_share_suss.
        if (sourceType != 1) 
        {
            StatManager3.getInstance().reportBehaviorOnce("out_share_suss");
        } 
        else 
        {
            StatManager3.getInstance().reportBehaviorOnce("in_share_suss");
        }
        
        // Page type 101, taken from the info's limit in shareTo, adds the read_con_shrok report.
        if (this.pageType == 101) 
        {
            StatManager3.getInstance().reportBehaviorOnce("read_con_shrok");
        }
    }

    /**
     * 设置当前分享类型
     * 
     * @param type 分享类型
     */
    public void setShareType(int type) 
    {
        shareType = type;
    }
    
    /**
     * 分享内容
     */
    abstract protected void shareContent(int type, String contentText,String sourceUrl, Bitmap thumbnail, String imagePath, Bitmap webpageThumb, Bitmap imageThumb);

    
    /**
     * Receives the created share URL and replaces the source type, URL and extra text. It derives
     * a title only when the info's URL is not valid, then either starts picture loading or marks
     * pictures as not needed, and finally marks the info step done.
     */
    @Override
    public void onShareUrlReady(int sourceType, String sourceUrl, String imageUrl, String pageTitle, String tag, String target) 
    {
        // Keeps the URL set by shareTo before it is overwritten; it is used below to derive the
        // host when no page title is known.
        String url = this.sourceUrl;
        this.sourceType = sourceType;
        this.sourceUrl = sourceUrl;
        extraText = target;
        title = "";

        if(!shareInfo.isValidUrl())
        {
            if (!StringUtils.isEmpty(pageTitle)) 
            {
                sourceHost = pageTitle;
            }
            
            // Title priority: a non-empty tag wins and an existing description is kept. Otherwise
            // sub type 13 gets its own string, a known host gets string ot or or, and with no host
            // the host is taken from the old URL and string os is used.
            if (!StringUtils.isEmpty(tag)) 
            {
                title = tag;
            } 
            else if (TextUtils.isEmpty(shareInfo.getDescription()))
            {
                if(13 == shareInfo.getSubType())
                {
                    title = ResourceHelper.getString(R.string.aj5, sourceHost);
                }
                else
                {
                    if (!TextUtils.isEmpty(sourceHost)) 
                    {
                        try 
                        {
                            // Matches an opening 《 or 【 followed anywhere later by 》 or 】, so "【x】
                            // site" uses string ot and "site" uses string or; any exception leaves
                            // the title empty.
                            Pattern p = Pattern.compile("[《【].*[》】]", Pattern.CASE_INSENSITIVE);
                            Matcher match = p.matcher(sourceHost);
                            
                            if (match.find()) 
                            {
                                title = ResourceHelper.getString(R.string.ot, sourceHost);
                            } 
                            else
                            {
                                title = ResourceHelper.getString(R.string.or, sourceHost);
                            }
                        } 
                        catch (Exception e) {}
                    } 
                    else if (TextUtils.isEmpty(sourceHost) && !TextUtils.isEmpty(url)) 
                    {
                        sourceHost = UrlUtils.getHost(url);
                        title = ResourceHelper.getString(R.string.os, sourceHost);
                    }
                }
            }
        }

        // For info types other than 2, the derived host, image URL and title go into the shared
        // ShareInfo before pictures load. A target of type 4 does the same for type 2 but keeps
        // the description. Other targets sharing type 2 load no pictures and mark that step done
        // at once.
        if (shareInfo.getType() != 2) 
        {
            if (!StringUtils.isEmpty(sourceHost)) 
            {
                shareInfo.setTitle(sourceHost);
            }
            
            if (!StringUtils.isEmpty(imageUrl)) 
            {
                shareInfo.setImageUrl(imageUrl);
            }
            if (!TextUtils.isEmpty(title)) 
            {
                shareInfo.setDescription(title);
            }
            showShareDialog();
        } 
        else if(getType() == 4)
        {
            if (!StringUtils.isEmpty(sourceHost)) 
            {
                shareInfo.setTitle(sourceHost);
            }
            if (!StringUtils.isEmpty(imageUrl)) 
            {
                shareInfo.setImageUrl(imageUrl);
            }             
            showShareDialog();
        }
        else
        {
            imageReady = true;
        }

        // This is set only after picture loading has started, so a loader that calls back before
        // this line still finds infoReady false, and the share is then sent by the call below.
        infoReady = true;
        shareIfReady();
    }

    @Override
    public void onPicsReady(Bitmap thumbnail, Bitmap webpageThumb, 
            Bitmap imageThumb, File imageFile)
    {
        this.thumbnail = thumbnail;
            this.webpageThumb = webpageThumb;
            this.imageThumb = imageThumb;
        
        if (imageFile != null)
        {
            imagePath = imageFile.getAbsolutePath();    
        }
        
        imageReady = true;
        shareIfReady();  
    }
    
    @Override
    public void shareTo(ShareInfo shareInfo)
    {           
        StatCollector.getInstance().recordAction(267);
        // Defaults are filled into the info before any of its fields are read below.
        ShareManager.getInstance().fillDefaults(shareInfo);
            
        String noPicString = ResourceHelper.getStringById(R.string.p2);
        String noTest = ResourceHelper.getStringById(R.string.p3);
                
        // The bracketed extra text is built only while extraText is empty; onShareUrlReady later
        // replaces it with its target argument.
        if (StringUtils.isEmpty(extraText)) 
        {
            if ((infoType == 2) || (infoType == 4)) 
            {
                extraText = " (" + noPicString + noTest + ")";
            }
            else
            {
                extraText = " (" + noPicString + ")";
            }
        }      
        
        // Every later step in the pipeline reads these fields, so shareTo must run before execute.
        this.shareInfo = shareInfo;
        this.pageType = this.shareInfo.getLimit();
        this.infoType = this.shareInfo.getSubType();
        this.sourceHost = this.shareInfo.getTitle();
        this.shareType = this.shareInfo.getType();
        this.sourceUrl = this.shareInfo.getUrl();
    }

    @Override
    public void execute()
    {
        // Returns silently when shareTo has not been called yet.
        if(null == shareInfo)
            return;
        
        // One ShareUrlCreator is kept per task and reset before each reuse; dismissPopup resets
        // the same instance.
        if (null == popup)
        {
            popup = new ShareUrlCreator();
        }
        else
        {
            popup.reset();
        }

        popup.createShareUrl(shareInfo, getTypeId(), this);
    }
    
    /**
     * Starts picture loading for the current info with this task as the callback; WeChatShare
     * overrides it to pass extra options.
     */
    public void showShareDialog()
    {
        new SharePicLoader().prepare(shareInfo, this);
    }

    /**
     * A failure still counts as the picture step being done, so the share goes ahead without
     * pictures.
     */
    @Override
    public void onFailed()
    {
        imageReady = true;
        shareIfReady();  
    }
    
    public abstract String getTypeId();
    @Override
    public abstract String getName();
    public abstract void ensureReady();
    public abstract boolean isAvailable();
    
    /**
     * 返回当前正在分享的内容
     */
    public ShareInfo getShareInfo() 
    {
        return shareInfo;
    }

    /** The page the share was started from (ShareInfo's limit field; 101 is the reader). */
    public int getPageType()
    {
        return pageType;
    }

    
    public void dismissPopup() 
    {
        if (popup != null) 
        {
            popup.reset();
        }
    }
}

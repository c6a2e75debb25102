/*
 * Sets the share text to the info's custom text, or to its description when there is none, before
 * marking content ready. It then calls the empty onShareDeferred hook if the picture or URL step
 * is still pending.
 */
package com.tencent.mtt.browser.share;

public abstract class ShareTaskWithUi extends ShareTask
{
    protected void onShareDeferred()
    {}    
    
    @Override
    protected void markContentReady()
    {
        setShareText(getShareInfo().getCustomText() != null ? getShareInfo().getCustomText() :getShareInfo().getDescription());
        super.markContentReady();
        if (!imageReady || !infoReady)
        {
            onShareDeferred();
        }
    }
}

/*
 * Shows one news summary in a reader view inside a browser page. The constructor reads the url,
 * title and ids from the argument Bundle and derives a portal url. It then registers the page as a
 * setting listener and builds a SummaryReaderView through loadSummary. Most page calls
 * (activation, paging, sharing, skin and image settings) are passed on to that view only while it
 * exists. reload drops the view and builds a new one from the stored summaryId. destroy
 * unregisters the listener and releases the view; for direct content it also clears the stored
 * rows, cached files and the setting for the instance's box.
 */
package com.tencent.mtt.external.news.article;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.setting.FastPageManager.SettingChangeListener;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;

public class ReadNewsPage extends PageView implements SettingChangeListener,ReadPortalSource
{
	/**
	 * Shared with the reader view; its callback supplies the fallback title and the deactivated
	 * flag, and its key names the box cleared in destroy.
	 */
	ReadInstance readInfo;
	private String title;

	private String contentTitle;
	//水平方向滑动手势中x轴的最小距离阀值
	private int swipeMinX = ResourceHelper.getDimensionPixelOffset(R.dimen.aa3);
	//水平方向滑动手势中y轴的最大距离阀值
	private int swipeMaxY = ResourceHelper.getDimensionPixelOffset(R.dimen.aa4);
	//满足条件的右滑次数
	private int tapCount = 0;
	private String portalUrl;
	private String summaryId;
	private Bundle args = null;

    private SummaryReaderView contentView;

	public boolean directContent = false;
	// The page watches its own back swipe (onInterceptTouchEvent), so the container plays no
	// gesture animation over it.
	public boolean supportsGestureAnimation = false;

	/**
	 * Stays empty unless a non-empty "source_cid" extra is given; the reader gets it both as its
	 * cid argument and as its defaultUrl.
	 */
	public String sourceCid = "";
	
	public ReadNewsPage(Bundle arg , ReadInstance info , boolean direct , FrameLayout.LayoutParams lp)
	{
		// The last argument selects page mode 1 when the alternate page mode is on, otherwise 0.
		super(BrowserEngine.getInstance().getContext(), lp,info.callback , (DeviceUtils2.useAltPageMode() ? 1 : 0));
		args = arg;
		readInfo = info;
		directContent = direct;
		if (args != null)
		{
			String url = args.getString("url");
			
			title = args.getString("title");
			// The mttsummaryid value in the url wins; the "summary_id" extra is only a fallback
			// when that value is empty.
			summaryId = UrlUtils.getDataFromQbUrl(url,"mttsummaryid");
			String cid = args.getString("source_cid");
			if (!TextUtils.isEmpty(cid))
				sourceCid = cid;
			if(TextUtils.isEmpty(summaryId))
			{
				summaryId = args.getString("summary_id");
			}
			contentTitle = UrlUtils.getDataFromQbUrl(url,"mttcontenttitle");
			// buildReadUrl reads the title field, so title must already be set at this point.
			portalUrl = buildReadUrl(url);
			if(TextUtils.isEmpty(portalUrl))
			{
				portalUrl = ReadManager.getInstance().getNewsExtra(summaryId);
			}

		}
		
		// The listener is removed again in destroy; while registered, onChanged re-applies the
		// font size.
		BrowserEngine.getInstance().getViewController().addListener(this);
	    // With null args summaryId stays null, so no reader view is built and the forwarding
	    // methods return their defaults.
	    loadSummary(summaryId,true);
	}

    private void addReaderView(Bundle data) {
        // The reader gets the same ReadInstance and this page, so it works on the same instance
        // state.
        contentView = new SummaryReaderView(readInfo, data, sourceCid , this);
        contentView.defaultUrl = sourceCid;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 with MATCH_PARENT lets the reader take all space the page layout leaves.
        lp.weight = 1;
        contentView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.read_news_content_bkg));
        addView(contentView, lp);
    }
	
	/**
	 * Returns false and adds nothing when summaryId is empty; otherwise it packs title, id and
	 * flags into a Bundle and adds a new reader view. The pv flag is true on the first load and
	 * false on reload.
	 */
	private boolean loadSummary(String summaryId , boolean pv)
	{
		boolean should_load = true;

		if (TextUtils.isEmpty(summaryId))
		{
			should_load = false;
		}
		else
		{
			Bundle bdl = new Bundle();
			bdl.putString("title",contentTitle);
			bdl.putString("summaryid", summaryId);
			bdl.putBoolean("should", true);
			bdl.putBoolean("pv", pv);
			// direct_content is sent only together with a portal url.
			if (!TextUtils.isEmpty(portalUrl))
			{
				bdl.putString("portal_qb_url", portalUrl);
				bdl.putBoolean("direct_content", directContent);
			}
			// inside_tabapp is copied only when the caller's Bundle has that key.
			if (args != null && args.containsKey("inside_tabapp"))
			{
				bdl.putBoolean("inside_tabapp", args.getBoolean("inside_tabapp"));
			}
			addReaderView(bdl);
		}
		return should_load;
	}
	
	public String buildReadUrl(String url)
	{
		String cid = UrlUtils.getDataFromQbUrl(url,"cid");
		String type = UrlUtils.getDataFromQbUrl(url,"type");
		String appId = UrlUtils.getDataFromQbUrl(url,"mttappid");
		String qburl = "qb://ext/read?cid=" + cid
		+ "&type=" + type
		+ "&mtttitle=" + title 
		+ "&mttappid=" + appId;
		return !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(title)
				&& !TextUtils.isEmpty(appId) ? qburl : null;
	}

	/**
	 * The mode goes straight to the reader's setFontSize; before a reader exists the call does
	 * nothing.
	 */
	public void applyMode(int mode)
	{
            if (contentView != null)
            {
                contentView.setFontSize(mode);
            }
	}
	
	public void applyDisplayMode(boolean scale_changed)
	{
	    int st = BrowserEngine.getInstance().getSettings().getFontSizeSetting();
	    int mode = ReadUrlHelper.getCodeForType(st);
	    
	    // Font settings 1 and -1 are applied only when scale_changed is true; onChanged always
	    // passes true.
	    if (!scale_changed && (st == 1 || st == -1))
	    {
	        // 取值为1或-1时，只有显式要求才通知页面
	        return;
	    }
	    applyMode(mode);
	}
	
	@Override
	public void onChanged(boolean is_screen_on, int o_flag, int n_flag)
	{
		applyDisplayMode(true);
	}


	
	@Override
	public void active()
	{
		super.active();
		if (contentView != null){
            contentView.active();
        }
	}
	
	@Override
	public boolean can(int flag) {
        if(contentView != null){
            return contentView.can(flag);
        }
		return false;
	}
	
	@Override
	public void deactive() {
		// The deactivated flag is set even when no reader view was built.
		readInfo.callback.deactivated = true;

		if (contentView != null){
            contentView.deactive();
        }

	}

	@Override
	public void destroy()
	{
		// Only direct content owns stored rows. The adapter is released, the rows shown for the
		// box are deleted, and cached files and the setting are reset to -1 only when the delete
		// reports success.
		if(directContent)
		{
			if(readInfo!=null)
			{
				readInfo.adapter.release();
			}
			boolean ret = true;
			if (readInfo !=null)
			{
				String boxname = readInfo.key;
				ret = ReadManager.getInstance().deleteNewsRows(boxname, readInfo.shown);
				if (ret)
				{
					ReadManager.clearCachedFiles(boxname);
					BrowserEngine.getInstance().getSettings().setLongValue(boxname, -1L);
				}
			}
		}

		BrowserEngine.getInstance().getViewController().removeListener(this);

		if (contentView != null) {
            contentView.release();
        }


	}

    @Override
    public ShareInfo getShareBundle() {
        if (contentView != null) {
            return contentView.getShareBundle();
        }
        return null;
    }

    @Override
	public String getTitle()
	{
		// An empty page title falls back to the title held by the instance callback.
		return !TextUtils.isEmpty(title) ? title : readInfo.callback.title;
	}	
	
	@Override
	public BrowserPage getReadInfo()
	{
        return contentView;
	}

	@Override
	public Bitmap getSnapshot()
	{
		return null;
	}

	@Override
	public void onImageLoadConfigChanged()
	{
        if (contentView != null) {
            contentView.onImageLoadConfigChanged();
        }
	}
	
	/**
	 * 手指按下时的横坐标
	 */
	private int downX = 0;
	/**
	 * 手指按下时的纵坐标
	 */
	private int downY = 0;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		// Swipes are watched only while flag 128 is set. The result is always the superclass's, so
		// this tracking never takes events from child views.
		if (FlagSettings.hasFlag(128)) 
		{
			switch(e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					downX = (int) e.getX();
					downY = (int) e.getY();
					break;
				case MotionEvent.ACTION_UP:
					//右滑手势
					float offsetX = e.getX() - downX;
					float offsetY = Math.abs(e.getY() - downY);
					
					if (offsetX > swipeMinX && offsetY < swipeMaxY)
					{
						tapCount++;
						// The first qualifying swipe is only counted; the tab goes back when the
						// second one is counted.
						if (tapCount == 2)
						{
							BrowserEngine.getInstance().getTabManager().goBack();
						}
					}
					break;
				default:
					break;
			}
		}
		return super.onInterceptTouchEvent(e);
		
	}

	@Override
	public void onSkinChanged()
	{
		super.onSkinChanged();
		if (contentView != null) {
			contentView.onSkinChanged();
		}
	}


	@Override
	public ReadInstance getTabSource()
	{
		return readInfo;
	}

	@Override
	public boolean pageDown(boolean returnToBottomIfAlreadyBottom) {
		if (contentView != null) {
            return contentView.pageDown(returnToBottomIfAlreadyBottom);
        }
		return false;
	}

	@Override
	public boolean pageUp(boolean returnToTopIfAlreadyTop) {
		if (contentView != null) {
            return contentView.pageUp(returnToTopIfAlreadyTop);
        }
		return false;
	}

    @Override
    public void reload() {
        if (contentView != null) {
            // The old view is released before removeAllViews, then rebuilt with pv false.
            contentView.release();
            contentView = null;
        }
        removeAllViews();
        loadSummary(summaryId,false);
    }

    @Override
    public void switchSkin() {
        if (contentView != null) {
            contentView.refreshSkin();
            // The background colour is set again because it was read from a resource colour when
            // the view was created.
            contentView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.read_news_content_bkg));
        }
    }
}

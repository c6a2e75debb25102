/*
 * Builds and drives a full-screen picture reader page that runs in one of two setups chosen at
 * construction: a TabPagerLayout fed by a ReadPicPagerAdapter when usePager is true, or a
 * PagerContainer run by a ReadPicPresenter otherwise. Both sit in mContainer with a bottom menu
 * bar, a hidden top bar (mFooter), and either a ReadPicToolbar or a ReadSummaryItem depending on
 * the mode. createReader must be called after the constructor to attach the adapter or presenter.
 * Clicks from the child bars arrive in onClick and are dispatched by view id. Page changes refresh
 * the title and indicator and publish a restore URL to the owning container.
 */
package com.tencent.mtt.external.news.article;

import MTT.ReadOpInfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ImageViewerTopBar;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemData;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadPictureDownloadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;
import com.tencent.mtt.uifw2.base.ui.viewpager.PageChangeListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerContainer;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabPagerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.util.ArrayList;

public class ReadPicContentFrameView extends PageView implements View.OnClickListener, ReadPortalSource,
        PageChangeListener {
    ReadPicPresenter                      mPresenter;
    protected QBRelativeLayout            mContainer;

    private ReadPicToolbar                mToolbar;
    private ImageViewerToolbar            mMenuBar;
    private ImageViewerTopBar             mFooter;
    private ReadSummaryItem               mInfoView;

    private TabPagerLayout                mPagerView;
    private PagerContainer                mAdapterPager;
    private PagerAdapter                  mPageListener;

    private final String TAG       = "ReadPicContentFrameView";
    /**
     * MODE_NONE is forced when the pager setup is used; otherwise mMode is taken from
     * m_rInstance.dataType, so these constants are compared against that value.
     */
    private final int    MODE_NONE = 0;
    private final int MODE_PAGER = 1;
    private final int MODE_LIST = 2;
    private final int    mPageGap  = ResourceHelper.getDimensionPixelSize(R.dimen.ur);
    /**
     * Holds the visibility the next id-5 click will apply to the bars, not their current
     * visibility; it is flipped after each toggle.
     */
    private boolean      mToolbarVisible = true;
    private int          mPageIndex      = 0;
    private int mMode = MODE_PAGER;
    public boolean mUsePager;
    private String mSummaryId;
    ReadInstance m_rInstance;

    public ReadPicContentFrameView(Bundle args, ReadInstance rInstance, FrameLayout.LayoutParams params) {
        this(args, rInstance, false, 0, params);
    }

    public ReadPicContentFrameView(Bundle args, ReadInstance rInstance, boolean usePager,
        int index,FrameLayout.LayoutParams params) {
        super(BrowserEngine.getInstance().getContext(), params, rInstance.callback);
        // Creates mContainer, so it has to run before initContent, which adds every child view to
        // it.
        isForceNotFullscreen();
        mUsePager = usePager;
        mPageIndex = index;
        if (args != null)
            mSummaryId = args.getString("summary_id");
        m_rInstance = rInstance;
        // A value of dataType other than MODE_NONE or MODE_PAGER makes initContent add neither the
        // summary toolbar nor the info view.
        if (mUsePager)
            mMode = MODE_NONE;
        else
            mMode = m_rInstance.dataType;
        initContent();
        // Flag 32 is added here and in active and removed in deactive, each time paired with
        // notifyListener(true or false) on the owning container.
        BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 32);
        m_rInstance.callback.notifyListener(true);
    }

    private void initContent() {
        if (mUsePager){
            mPagerView = new TabPagerLayout(BrowserEngine.getInstance().getContext());
            mPagerView.setBackgroundColor(Color.BLACK);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mPagerView.setLayoutParams(params);
            mPagerView.setPageListener(this);
            QBViewPager viewPager = mPagerView.getViewPager();
            if (viewPager != null) {
                // The same mPageGap margin is applied in both setups so spacing between pictures
                // matches.
                viewPager.setPageMargin(mPageGap);
            }
            mContainer.addView(mPagerView);
        } else {
            mAdapterPager = new PagerContainer(BrowserEngine.getInstance().getContext());
            mAdapterPager.setBackgroundColor(Color.BLACK);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mAdapterPager.setLayoutParams(params);
            mAdapterPager.viewPager.setPageMargin(mPageGap);
            mAdapterPager.setPageListener(this);
            mContainer.addView(mAdapterPager);
        }
        // The footer and the menu bar are added in both setups; the mode only decides which info
        // strip sits above the menu bar.
        addFooter();
        addMenuBar();
        if (mMode == this.MODE_PAGER) {
            addInfoView();
        }
        if (mMode == this.MODE_NONE) {
            addSummaryView();
        }
        // In MODE_PAGER the menu bar starts shown, so mToolbarVisible is set false to make the
        // first id-5 click hide the bars rather than show them again.
        if (mMode == this.MODE_PAGER) {
            mMenuBar.setVisibility(View.VISIBLE);
            mToolbarVisible = false;
        }
    }

    private void addInfoView() {
        mInfoView = new ReadSummaryItem(m_rInstance);
        mInfoView.setId(1);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored above the view with id 2, which is the id addMenuBar gives mMenuBar, so the
        // info strip sits directly on top of the bottom bar.
        infoParams.addRule(RelativeLayout.ABOVE, 2);
        mInfoView.setLayoutParams(infoParams);
        mContainer.addView(mInfoView);
    }

    private void addSummaryView() {
        // Only the non-pager setup with dataType equal to MODE_NONE can show the summary header;
        // the pager setup always gets a toolbar without it.
        boolean hasSummary = mUsePager ? false : m_rInstance.shown;
        mToolbar = new ReadPicToolbar(hasSummary);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.ABOVE, 2);
        mToolbar.setLayoutParams(infoParams);
        mContainer.addView(mToolbar);
    }

    private void addMenuBar() {
        ImageViewerToolbar.ToolbarEntry entry = new ImageViewerToolbar.ToolbarEntry();
        // Entry ids 3 and 7 are the ids onClick handles as share and save image respectively.
        entry.id = 3;
        entry.label = ResourceHelper.getStringById(R.string.a24);
        ArrayList<ImageViewerToolbar.ToolbarEntry> entries = new ArrayList<ImageViewerToolbar.ToolbarEntry>();

        entries.add(entry);
        ImageViewerToolbar.ToolbarEntry entry1 = new ImageViewerToolbar.ToolbarEntry();
        entry1.id = 7;
        entry1.label = ResourceHelper.getStringById(R.string.a23);
        entries.add(entry1);

        mMenuBar = new ImageViewerToolbar(this, entries);
        // Starts hidden and bottom-aligned; its id 2 is the anchor both addInfoView and
        // addSummaryView refer to.
        mMenuBar.setVisibility(View.GONE);
        mMenuBar.setId(2);
        RelativeLayout.LayoutParams paramsMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ResourceHelper.getDimensionPixelOffset(R.dimen.ez));
        paramsMenu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMenuBar.setLayoutParams(paramsMenu);
        mContainer.addView(mMenuBar);
    }

    private void addFooter() {
        mFooter = new ImageViewerTopBar(this);
        mFooter.setVisibility(View.GONE);
        mContainer.addView(mFooter);
    }

    @Override
    public void onPageSwitched(int oldIndex, int newIndex) {
    }

    @Override
    public void onPageSettled(int oldIndex, int newIndex) {
        // Only the pager setup has mPagerView, and that setup always runs in MODE_NONE, so
        // mToolbar has been created by addSummaryView here.
        if (mPagerView != null) {
            Object obj = mPagerView.getPagerData();
            if (obj instanceof ReadPicContentView) {
                ReadPicContentView view = (ReadPicContentView) obj;
                if (view != null) {
                    // Index is shown 1-based: a view with index 0 and order 5 yields chapter 1 of
                    // 5 in the toolbar and the same numbers in the page indicator.
                    mToolbar.setInfo(
                            view.title,
                            view.index + 1,
                            view.order,
                            view.qbUrl);
                    mFooter.setPageIndicator(view.index + 1, view.order);
                }
            }
        }
        // mPresenter exists only in the non-pager setup, so only that setup forwards the settle
        // and republishes the restore URL from this callback.
        if (mPresenter != null) {
            mPresenter.onPageSettled(oldIndex, newIndex);
            pushRestoreUrl();
        }
    }

    @Override
    public void active() {
        super.active();
        BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 32);
        m_rInstance.callback.notifyListener(true);
    }

    @Override
    public void onPageChanged(int index) {
    }

    @Override
    public void deactive() {
        BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 32);
        m_rInstance.callback.notifyListener(false);
    }

    @Override
    public void destroy() {
        // The presenter is destroyed before download tasks are reset; in the pager setup only the
        // reset runs.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        ReadPictureDownloadManager.getInstance().resetDownloads();
    }

    @Override
    public boolean isFixedMode() {
        return true;
    }

    protected void isForceNotFullscreen() {
        mContainer = new QBRelativeLayout(BrowserEngine.getInstance().getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mContainer, layoutParams);
    }

    /**
     * Builds the content source for whichever host initContent created; the pager adapter receives
     * the starting index and jumps to it right away.
     */
    public void createReader() {
        if (mUsePager) {
            mPageListener = new ReadPicPagerAdapter(mPagerView, m_rInstance, mSummaryId, mPageIndex,
                    this, mToolbar, mFooter);
            mPagerView.setAdapter(mPageListener);
            mPagerView.scrollToPage(mPageIndex);
        } else {
            mPresenter = new ReadPicPresenter(mAdapterPager, m_rInstance, mSummaryId, this, mToolbar,
                    mInfoView, mFooter);
        }
    }

    @Override
    public BrowserPage getReadInfo() {
        ReadPicContentView contentView = null;
        // The PagerContainer view is checked first; returns null when neither host currently shows
        // a ReadPicContentView.
        if (mAdapterPager != null && mAdapterPager.getCurrentView() instanceof ReadPicContentView) {
            contentView = (ReadPicContentView) mAdapterPager.getCurrentView();
        } else if (mPagerView != null && mPagerView.getPagerData() instanceof ReadPicContentView) {
            contentView = (ReadPicContentView) mPagerView.getPagerData();
        }
        return contentView;
    }

    @Override
    public Bitmap getSnapshot() {
        int width = getWidth();
        int height = getHeight();
        Bitmap bitmap = null;
        // Returns null while the view has no size yet, for example before its first layout.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // RGB_565 has no alpha channel, so the canvas is filled white first to give
            // transparent areas a defined background.
            canvas.drawColor(Color.WHITE);
            this.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Id 2 navigates back through the owning container and reports read operation 5 even when
        // the container is null.
        if (v.getId() == 2) {
            ReadContainer container = m_rInstance.callback;
            if (container != null) container.back(false);

            ReadOpInfo opInfo = new ReadOpInfo();
            opInfo.opType = 5;
            StatManager3.getInstance().reportReadOp(opInfo);
        } else if (v.getId() == 3) {
            ReadPicContentView contentView = null;
            if (mAdapterPager != null && mAdapterPager.getCurrentView() instanceof ReadPicContentView) {
                contentView = (ReadPicContentView) mAdapterPager.getCurrentView();
            }
            // Only one of the two hosts is created, so at most one of these checks can match.
            if (mPagerView != null && mPagerView.getPagerData() instanceof ReadPicContentView) {
                contentView = (ReadPicContentView) mPagerView.getPagerData();
            }
            if (contentView != null) {
                String imagePath = contentView.imageUrl;
                Bitmap sourceBitmap = contentView.getSnapshot();
                // An empty image URL ends the share with nothing queued and no operation reported.
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                }
                // Non-http image paths are replaced by statChannel, which then serves as both the
                // shared URL and the image URL.
                if (!imagePath.startsWith("http")) {
                    imagePath = contentView.statChannel;
                }
                ShareInfo shareinfo = new ShareInfo(1);
                shareinfo.setDisplayMode(3);
                ReadManager manager = ReadManager.getInstance();
                // In MODE_PAGER the share text comes from the news record looked up by docId; an
                // unparsable docId becomes -1, and a missing record skips the share but operation
                // 6 is still reported below.
                if (mMode == MODE_PAGER) {
                    long docId = StringUtils.parseLong(contentView.docId, -1);
                    ReadItemData item = ReadManager.getInstance().getNewsStatus(
                            Long.valueOf(docId));
                    if (item != null) {
                        // An unparsable mSummaryId becomes -1. Here the summary URL is always
                        // requested with false, unlike the other branch, which passes m_rInstance.shown.
                        String summaryUrl = manager.getSummaryUrl(StringUtils.parseLong(mSummaryId, -1),
                                false);
                        // The page URL handed to the share is the summary URL prefixed with
                        // "weiboid_".
                        String weiboid = "weiboid_" + summaryUrl;
                        String desc = ResourceHelper.getString(
                                R.string.op,
                                new Object[] {
                                        item.title
                                });
                        shareinfo.setTitle(desc)
                                .setUrl(imagePath)
                                .setSubType(4)
                                .setLimit(101)
                                .setFilePath(contentView.summary)
                                .setPageUrl(weiboid)
                                .setThumbnail(sourceBitmap)
                                .setImageUrl(imagePath);
                        shareinfo.setDescription(desc);
                        BrowserEngine.getInstance().addToMenu(shareinfo);
                    }
                } else {
                    String desc = ResourceHelper.getString(
                            R.string.op,
                            new Object[] {
                                    contentView.title
                            });
                    shareinfo.setTitle(desc)
                            .setUrl(imagePath)
                            .setSubType(4)
                            .setLimit(101)
                            .setFilePath(contentView.summary)
                            .setPageUrl(
                                    manager.getSummaryUrl(StringUtils.parseLong(mSummaryId, -1),
                                            m_rInstance.shown))
                            .setThumbnail(sourceBitmap)
                            .setImageUrl(imagePath);
                    shareinfo.setDescription(desc);
                    BrowserEngine.getInstance().addToMenu(shareinfo);
                }
                ReadOpInfo opInfo = new ReadOpInfo();
                opInfo.opType = 6;
                StatManager3.getInstance().reportReadOp(opInfo);
            }
        } else if (v.getId() == 4) {
            BrowserEngine.getInstance().showMultiWindow(false);
            ReadOpInfo opinfo = new ReadOpInfo();
            opinfo.opType = 30;
            StatManager3.getInstance().reportReadOp(opinfo);
        } else if (v.getId() == 5) {
            // Every bar is set to the pending state in mToolbarVisible and faded with the current
            // night-mode setting; the pending state is then inverted so the next click reverses
            // it.
            mMenuBar.setVisibility(mToolbarVisible ? View.VISIBLE
                    : View.GONE);
            // MODE_NONE toggles the ReadPicToolbar, any other mode toggles mInfoView.
            if (mMode == MODE_NONE) {
                mToolbar.setVisibility(mToolbarVisible ? View.VISIBLE : View.GONE);
                ReadUrlHelper.fadeView(mToolbar, mToolbarVisible,
                        ReadManager.getInstance().isNightModeOn());
            } else {
                mInfoView.setVisibility(mToolbarVisible ? View.VISIBLE : View.GONE);
                ReadUrlHelper.fadeView(mInfoView, mToolbarVisible,
                        ReadManager.getInstance().isNightModeOn());
            }
            mFooter.setVisibility(mToolbarVisible ? View.VISIBLE : View.GONE);
            ReadUrlHelper.fadeView(mFooter, mToolbarVisible,
                    ReadManager.getInstance().isNightModeOn());
            ReadUrlHelper.fadeView(mMenuBar, mToolbarVisible,
                    ReadManager.getInstance().isNightModeOn());
            mToolbarVisible = !mToolbarVisible;

            ReadOpInfo opinfo = new ReadOpInfo();
            opinfo.opType = 13;
            StatManager3.getInstance().reportReadOp(opinfo);
        } else if (v.getId() == 6) {
            // Id 6 only hides the browser menu; no operation is reported.
            BrowserEngine.getInstance().setMenuVisible(false);
        } else if (v.getId() == 7) {
            saveImage();
        }
    }

    /**
     * Each PagerContainer page is cast to ReadPicContentView without a type check, while pager
     * children are filtered with instanceof.
     */
    @Override
    public void onImageLoadConfigChanged() {
        if (mAdapterPager != null) {
            for (int i=0; i<mAdapterPager.getPageCount(); i++) {
                ReadPicContentView contentView = (ReadPicContentView)mAdapterPager.getPageView(i);
                contentView.onImageLoadConfigChanged();
            }
        }

        if (mPagerView != null) {
            View[] views = mPagerView.getViewPagerChildren();
            for(View view : views) {
                if(view instanceof ReadPicContentView) {
                    ((ReadPicContentView)view).onImageLoadConfigChanged();
                }
            }
        }
    }

    /**
     * When DeviceInfo.useDefaultMeasure is false, the view always measures itself in portrait,
     * with the shorter side as its width and the longer side as its height, and gives children the
     * same exact size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (DeviceInfo.useDefaultMeasure)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // space is reserved for the status bar only while it is shown
            int statusHeight = 0;

            BrowserEngine.getInstance().getStatusBarHeightInternal();
            // Status bar height is counted only while the window is not fullscreen; otherwise it
            // stays 0.
            if (BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null))
            {
                statusHeight = BrowserEngine.getInstance().getStatusBarHeightInternal();
            }

            int contentHeight = BrowserEngine.getInstance().getContentHeight();
            int screenWidth = BrowserEngine.getInstance().getWidth2();
            // The spec height is kept only when it plus the status bar equals the larger of it and
            // the content height: with height 1740, status 60 and content 1800 it stays 1740; with
            // status 0 it becomes 1800.
            int maxHeight = Math.max(height, contentHeight);
            if (height + statusHeight != maxHeight) {
                height = maxHeight;
            }
            // Example: height 1800, screenWidth 1080 gives tempWidth 1800 and tempHeight 1080,
            // measured as 1080 wide by 1800 tall; when height is not larger, the status bar height
            // is added to the short side and taken from the long side.
            boolean isFullScreen = (height > screenWidth);
            int tempWidth = height > screenWidth ? height : screenWidth;
            int tempHeight = height > screenWidth ? screenWidth : height;
            if (!isFullScreen) {
                tempHeight = statusHeight + tempHeight;
                tempWidth -= statusHeight;
            }
            // Width and height arguments are intentionally the short and long sides, producing the
            // portrait size described above.
            setMeasuredDimension(tempHeight, tempWidth);
            measureChildren(MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tempWidth, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public ReadInstance getTabSource() {
        return m_rInstance;
    }

    /**
     * Key paging is not supported; both directions report false so callers handle the key
     * themselves.
     */
    @Override
    public boolean pageUp(boolean wrap) {
        return false;
    }

    @Override
    public boolean pageDown(boolean wrap) {
        return false;
    }

    /**
     * Uses the same current-view lookup as the share path; with no current ReadPicContentView
     * nothing is cached and operation 10 is not reported.
     */
    public void saveImage() {
        ReadPicContentView contentView = null;
        if (mAdapterPager != null && mAdapterPager.getCurrentView() instanceof ReadPicContentView) {
            contentView = (ReadPicContentView) mAdapterPager.getCurrentView();
        }
        if (mPagerView != null && mPagerView.getPagerData() instanceof ReadPicContentView) {
            contentView = (ReadPicContentView) mPagerView.getPagerData();
        }
        if (contentView != null) {
            BrowserFileHelper.cacheUrlWithToast(contentView.imageUrl, true);
            ReadOpInfo opinfo = new ReadOpInfo();
            opinfo.opType = 10;
            StatManager3.getInstance().reportReadOp(opinfo);
        }
    }

    public void pushRestoreUrl() {
        ReadPicContentView contentView = null;
        if (mAdapterPager != null && mAdapterPager.getCurrentView() instanceof ReadPicContentView) {
            contentView = (ReadPicContentView) mAdapterPager.getCurrentView();
        }
        if (mPagerView != null && mPagerView.getPagerData() instanceof ReadPicContentView) {
            contentView = (ReadPicContentView) mPagerView.getPagerData();
        }
        if (contentView != null) {
            String docId = contentView.docId;
            // The restore URL appends the current docId to the display URL so the container can
            // reopen this picture; nothing is set when there is no current view or no callback.
            String restoreUrl = m_rInstance.getDisplayUrl() + "&content_restore=" + docId
                    + "&isrestore = 1";
            if (m_rInstance.callback != null) {
                m_rInstance.callback.setRestoreUrl(restoreUrl);
            }
        }
    }

    /**
     * Skin changes reach the three bars and the pager children; null checks cover bars not created
     * in the current mode.
     */
    @Override
    public void switchSkin() {
        if (mMenuBar != null) mMenuBar.switchSkin();
        if (mToolbar != null) mToolbar.switchSkin();
        if (mFooter != null) mFooter.switchSkin();
        if (mPagerView != null) {
            View[] views = mPagerView.getViewPagerChildren();
            for(View view : views) {
                if(view instanceof ReadPicContentView) {
                    ((ReadPicContentView)view).switchSkin();
                }
            }
        }
    }
}

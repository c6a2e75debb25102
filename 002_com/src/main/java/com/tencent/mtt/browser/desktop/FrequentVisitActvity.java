/*
 * Builds a full-screen grid of shortcut tiles from a fixed list of ids. Each tile shows the icon
 * and title that AccountIconCache holds for its id, and ids with no cached info get no tile.
 * updateRowColumnCount sizes the grid from the screen before initUI lays out the rows. Tapping a
 * tile opens a URL, either from sUrls by the id's position or from the cached info, through a
 * shortcut intent, then schedules a visit record. Every click, on a tile or the background,
 * finishes the activity, and so does onStop. isDefaultFrequentUrl tests whether a URL starts with
 * the stored url of any listed id.
 */
package com.tencent.mtt.browser.desktop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.DimenRemapper;

public class FrequentVisitActvity extends QbActivityBase implements View.OnClickListener {
    private static final String TAG = "FrequentVisitActvity";

    /**
     * Order sets the tile order in the grid, and each position pairs with the same position in
     * sUrls; both arrays hold eight entries. Ids become tile view ids, so none may equal R.id.av.
     */
    private static final int[] sAppIDs = new int[] 
   		{                                    
   		 9396, 
   		 13872,
   		 /* 软件 */ 9206, 
   		 /* 游戏 */ 9548, 
   		 /* 小说 */ 11028, 
   		 /* 短视频 */14054,
   		 9215, 
   		 9257
   		}; 
    
 	/**
 	 * Fixed targets by position in sAppIDs; a null entry makes onClick fall back to the url cached
 	 * for that id.
 	 */
 	private static final String[] sUrls = new String[] {
 		null,
 		"qb://ext/read/portal?cid=10858&type=0&mtttitle=%e5%a4%b4%e6%9d%a1&mttappid=14460&b_f=000500",
	 	"qb://market/startpage?b_f=000500", 
	 	"http://game.html5.qq.com/?ch=000500", 
	 	"qb://ext/novel/shelf?ch=000500",
	 	"http://v.html5.qq.com/#p=index&g=1&ch=000500",
	 	null, 
	 	null
	 };
 	
 	/**
 	 * Item and icon sizes are filled in by updateRowColumnCount before initUI reads them.
 	 */
 	private int mItemWidth;
 	private int mItemHeight;
 	private int mItemIconWidth;
 	private int mItemIconHeight;
 	
    /**
     * Gaps computed by updateRowColumnCount; each tile gets half of each gap as padding on both
     * sides. They stay 0 if that method returns early.
     */
    private int mItemHorizontalSpacing;
    private int mItemVerticalSpacing;
    /**
     * Stays at 4 when updateRowColumnCount returns early on an unknown screen or item size.
     */
    private int mCellColumnCount = 4;
    
    private int mTextSpace =   Math.round(DimenRemapper.getRemappedDimen(R.dimen.ax));//距离图片底部的间距
    /**
     * A pixel size, used both for the label text and to offset the label's top margin.
     */
    private final int mTextSize = Math.round(DimenRemapper.getRemappedDimen(R.dimen.b0));
    
    protected int mTextColorNormal = 0xFFFFFFFF;
    protected int mTextColorPressed = 0xFF656C74;
 	
    /**
     * Linear search for the first position of appID in sAppIDs, e.g. 9206 gives 2; returns -1 when
     * absent.
     */
    private int getIndexByID(int appID)
    {
    	for (int i = 0; i < sAppIDs.length; i++) {
    		if (sAppIDs[i] == appID)
    			return i;
    	}
    	return -1;
    }
    
    private void initUI() {
        setContentView(R.layout.i);
        
        // Must run before the loop, which reads the column count, sizes and gaps it sets.
        updateRowColumnCount();
        
        LinearLayout rootView = (LinearLayout) findViewById(R.id.av);
        // The root catches taps outside the tiles; onClick then sees R.id.av and only finishes.
        rootView.setOnClickListener(this);
        LinearLayout contentView = (LinearLayout) findViewById(R.id.aw);
        LinearLayout itemLayout = null;
        
    	for (int i = 0; i < sAppIDs.length; i++) {
    		// A new row starts every mCellColumnCount ids, the column count updateRowColumnCount chose. Ids
    		// skipped below still count, so a row can be short or empty.
    		if (i % mCellColumnCount == 0) {
    			itemLayout = new LinearLayout(this);
    			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
    					LinearLayout.LayoutParams.WRAP_CONTENT);
    			layoutParams.gravity = Gravity.CENTER;
    			
    			// Only the first row gets a top margin, half the vertical gap.
    			if(i==0){
    				layoutParams.topMargin = mItemVerticalSpacing/2;
    			}

    			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
    			itemLayout.setLayoutParams(layoutParams);
    			
    			contentView.addView(itemLayout);
    		}
    		
    		AccountInfo2 accountInfo = AccountIconCache.getInstance().getAccountInfo(sAppIDs[i], true);
    		
    		if (accountInfo == null)
    			continue;
    		
    		String title = accountInfo.title;
    		Bitmap iconBitmap = accountInfo.icon;

    		LinearLayout itemLayoutChild = new LinearLayout(this);
    		itemLayoutChild.setOrientation(LinearLayout.VERTICAL);
    		itemLayoutChild.setGravity(Gravity.CENTER_HORIZONTAL);
    		
    		// Cell size is item size plus gap, padded by half the gap per side, so the content
    		// keeps about the item size: width 100 and gap 21 give a 121 px cell with 10 px
    		// padding each side, 101 px inside.
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mItemWidth + mItemHorizontalSpacing, 
            		mItemHeight + mItemVerticalSpacing);
    		
    		itemLayoutChild.setLayoutParams(layoutParams);
    		itemLayoutChild.setPadding((mItemHorizontalSpacing / 2), 
                    (mItemVerticalSpacing / 2), 
                    (mItemHorizontalSpacing/2), 
                    (mItemVerticalSpacing/2));

    		itemLayoutChild.setClickable(true);
            itemLayoutChild.setOnClickListener(this);
            itemLayoutChild.setFocusable(true);
            itemLayoutChild.setBackgroundResource(com.tencent.mtt.R.drawable.frequent_visit_btn_bg);
            // onClick maps this id back through getIndexByID to find the URL.
            itemLayoutChild.setId(sAppIDs[i]);
            
    		itemLayout.addView(itemLayoutChild);
            
            ImageView imageView = new ImageView(this); 
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(mItemIconWidth, mItemIconHeight);
            imageView.setLayoutParams(imageParams);
            imageView.setImageBitmap(iconBitmap);
            itemLayoutChild.addView(imageView);
            
            TextView text = new TextView(this);
            text.setText(title);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            text.setTextColor(mTextColorNormal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The label's top margin is mTextSpace minus the text size: space 30 and size 24 leave
            // 6 px below the icon; it turns negative when the text is larger.
            params.setMargins(0, (int)(mTextSpace-mTextSize), 0, 0);
            text.setLayoutParams(params);
            itemLayoutChild.addView(text);            
    	}
    }
    
    /**
     * Checks SnapshotManager first and the icon cache only when it has nothing, then returns true
     * at the first id whose non-empty url is a prefix of url; sUrls is not consulted. url must be
     * non-null once such a candidate exists.
     */
    public static boolean isDefaultFrequentUrl(String url) {
        boolean iseFrequentUrl = false;
        for (int i = 0; i < sAppIDs.length; i++)
        {
            AccountInfo2 accountInfo = SnapshotManager.getInstance().getItem(sAppIDs[i]);
            if (accountInfo == null)
            {
                accountInfo = AccountIconCache.getInstance().getAccountInfo(sAppIDs[i], true);
            }

            if (accountInfo != null && !StringUtils.isEmpty(accountInfo.url)
                    && url.startsWith(accountInfo.url))
            {
                iseFrequentUrl = true;
                break;
            } 
        }

        return iseFrequentUrl;
    }
    
    /**
     * A null run does nothing. With a RoutineDaemon2 instance the run is delayed by nSpan ms;
     * without one it starts at once on a new thread and nSpan is ignored.
     */
    private void postRunnable(final Runnable run, int nSpan) 
	{
		if(run != null)
		{
			final RoutineDaemon2 rd = RoutineDaemon2.getInstance();
			if(rd != null)
			{
				rd.postDelayed(run, nSpan);
			}
			else
			{
				Thread xThread = new Thread(run, "FrequentVisitThread");
				xThread.start();
			}
		}
	}
    
    /**
     * Records a visit for appId away from the click path, 3000 ms later when the daemon exists.
     */
    protected void addOpenAction(final int appId)
    {
        System.currentTimeMillis();
        postRunnable(new Runnable(){
        	
    		@Override
    		public void run(){

                SnapshotStore.getInstance().recordVisit(appId, SnapshotStore.makeKey(18));
                
    		}
		}, 3000);
    }
    
    /**
     * A null or empty url does nothing. The intent targets this app's own package with the
     * shortcut action, and any exception from starting it is dropped, so a failed launch is
     * silent; the stat is reported before the attempt.
     */
    public void doUrl(Context context, String url) {
        if (!StringUtils.isEmpty(url)) {
            try {
            	StatManager3.getInstance().reportBehaviorOnce("AIND3");
            	
                Intent intent = new Intent();
                intent.setAction("com.android.browserirob.action.SHORTCUT");
                intent.setData(Uri.parse(url));
                intent.setPackage("com.android.browserirob");
                intent.putExtra("self_request", false);
                intent.putExtra("fromWhere", (byte)23);
                context.startActivity(intent);
            }
            catch (Exception ex) {
            }
        }
    }
    
    /**
     * Starts from 4 columns and 5 rows and shrinks each only when it does not fit. With width 720,
     * item width 200 and a5 of 30: 230×4=920 exceeds 660, so 660/230 gives 2 columns and a
     * horizontal gap of (720−400)/4=80. With height 1280, item height 220 and a3 of 40: 260×5=1300
     * exceeds 1280, giving 4 rows and a vertical gap of (1280−880)/5=80. The row count only feeds
     * that gap.
     */
    void updateRowColumnCount()
    {
        int screenHeight = BrowserEngine.getInstance().getScreenHeight();
        int screenWidth = BrowserEngine.getInstance().getScreenWidth();
        
        mItemWidth = initItemWidth();
        mItemHeight = initItemHeight();
        mItemIconWidth = DimenRemapper.getRemappedDimen(R.dimen.ak);
        mItemIconHeight = DimenRemapper.getRemappedDimen(R.dimen.al);
        
        // Zero or negative sizes skip the grid math, leaving the 4-column default and the gaps
        // unchanged.
        if (screenWidth <= 0 || screenHeight <= 0 || mItemWidth <= 0 || mItemHeight <= 0)
            return;

        int topPadding = DimenRemapper.getRemappedDimen(R.dimen.a5);
        
        int cellColumnCount = 4;
        if ((mItemWidth + topPadding) * cellColumnCount > (screenWidth - topPadding * 2))
        	cellColumnCount = ((screenWidth - topPadding * 2) / (topPadding + mItemWidth));
        
        int bottomPadding = DimenRemapper.getRemappedDimen(R.dimen.a3);
        int cellRowCount = 5;
        if ((mItemHeight + bottomPadding) * cellRowCount > screenHeight)
            cellRowCount = screenHeight / (mItemHeight + bottomPadding);
        
        // Clamping to 1 keeps the divisions below and the row split in initUI from dividing by
        // zero.
        cellRowCount = (cellRowCount <= 0 ? 1 : cellRowCount);
        cellColumnCount = cellColumnCount <= 0 ? 1 : cellColumnCount;
        mCellColumnCount = cellColumnCount;
        
        mItemHorizontalSpacing = (screenWidth - mItemWidth * cellColumnCount) / (cellColumnCount + 2) ;
        mItemVerticalSpacing = (screenHeight - mItemHeight * cellRowCount) / (cellRowCount + 1) ;
    }

    /**
     * Hooks a subclass can override to change the item size that updateRowColumnCount uses.
     */
    protected int initItemHeight() {
        return DimenRemapper.getRemappedDimen(R.dimen.aj);
    }

    protected int initItemWidth() {
        return DimenRemapper.getRemappedDimen(R.dimen.ai);
    }
    
    /**
     * For a tile, a fixed URL from sUrls wins, and an empty one falls back to the cached info's
     * url. The visit is recorded even when no URL is found, and every click ends with finish.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.av) {
            AccountIconCache accountCache = AccountIconCache.getInstance();
            
            String url = null;
            int index = getIndexByID(v.getId()); 
            
            if (index != -1) {
            	url = sUrls[index];
            }
            
            if (StringUtils.isEmpty(url)) {
                AccountInfo2 accountInfo = accountCache.getAccountInfo(v.getId(), true);
                
            	if (accountInfo != null)
            		url = accountInfo.url;
            }

            if (!StringUtils.isEmpty(url))
                doUrl(this, url);

            addOpenAction(v.getId());
        }

        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        StatManager3.getInstance().reportBehaviorOnce("AIND2");
        
        QBServiceProxy.getInstance(this).doLogin((byte) 34);
        
        initUI();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Closes as soon as the activity is no longer visible, so returning to it builds the grid
        // again through onCreate.
        finish();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the recommended read cards in a three-column grid, or a watermark image while there are
 * none. The page registers with ReadManager as a state listener on construction and unregisters in
 * destroy. Each ready notification posts message 0, which reloads the list and rebuilds the grid.
 * On the first rebuild, with no grid yet, the watermark fades out over 1000 ms while the new grid
 * fades in, and message 1 removes the watermark after the fade. Later rebuilds drop all child
 * views and build a fresh grid and adapter. requestLoad asks the manager for the discovery list at
 * most once per page.
 */
package com.tencent.mtt.external.news.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItem;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadStateListener;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableGridView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

import java.util.LinkedList;

public class ReadListPage extends PageView implements ReadStateListener, ReadPortalSource {
        private Context context;
        EditableGridView recyclerView;
        LinkedList<ReadItem> cards;
        /**
         * Static and also read by ReadCardAdapter, so the grid margins and the info view's spacing
         * come from the same values.
         */
        public static final int maxSidePadding = ResourceHelper.getDimensionPixelSize(R.dimen.xj);
        public static final int bottomPadding = ResourceHelper.getDimensionPixelSize(R.dimen.xl);
        private ReadManager cardManager;
        private String title;
        private Handler handler;
        QBImageView2 watermark;
        public ReadInstance dataSource;


        public final byte typeList = 0;
        public final byte typeGrid = 1;
        final int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.xt);
        /**
         * Same dimension as the adapter's cardWidth, so both side-margin formulas give the same
         * result.
         */
        private final int gap = ResourceHelper.getDimensionPixelSize(R.dimen.xr);
        private boolean loadRequested = false;

        public ReadListPage(ReadInstance dataSource, Bundle param, boolean requested, FrameLayout.LayoutParams layoutParams) {
            // dataSource must not be null, since its callback is read before any other field is
            // set.
            super(BrowserEngine.getInstance().getContext(), layoutParams, dataSource.callback, DeviceUtils2.isTablet() ? 1 : 0);
            title = "";
            context = BrowserEngine.getInstance().getContext();
            // Built on the constructing thread's looper, so state callbacks arriving on any thread
            // are handled there.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (recyclerView == null) {
                                //初次加载
                                reloadCards();
                                //删掉启动图
                                AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
                                ani.setDuration(1000);
                                watermark.startAnimation(ani);
                                ani.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        handler.sendEmptyMessage(1);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // The grid is added after the watermark and so is drawn above it
                                // while both fade.
                                isForceNotFullscreen();
                                // Both fades last 1000 ms, so the watermark and the new grid cross
                                // over.
                                AlphaAnimation ani2 = new AlphaAnimation(0.0f, 1.0f);
                                ani2.setDuration(1000);
                                recyclerView.startAnimation(ani2);
                            } else {
                                //更新数据
                                reloadCards();
                                // Order matters here: the list is reloaded first, then every child
                                // including the old grid is removed, then a new grid with a new
                                // adapter is built over the fresh list.
                                removeAllViews();
                                isForceNotFullscreen();
                            }
                            break;
                        case 1:
                            removeView(watermark);
                            break;
                    }
                }
            };
            cardManager = ReadManager.getInstance();
            cardManager.addVisibilityListener(this);
            // param must not be null; a missing title key yields null, which getTitle then
            // returns.
            title = param.getString("title");
            this.dataSource = dataSource;
            // Passing true here means requestLoad will never contact the manager.
            loadRequested = requested;
            setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.read_list_bkg));
            reloadCards();
            // A non-empty list builds the grid at once; otherwise the watermark shows until the
            // first ready notification.
            if (cards != null && cards.size() > 0) {
                isForceNotFullscreen();
            } else {
                //显示watermark
                showWatermark();
            }
        }

        private void showWatermark() {
            watermark = new QBImageView2(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            watermark.setLayoutParams(layoutParams);
            watermark.setScaleType(ImageView.ScaleType.CENTER);
            watermark.setImageNormalIds("read_summary_watermark");
            this.addView(watermark);
        }

        @Override
        public void onStateChanged(boolean ready) {
            if (ready) {
                // A false state posts nothing, so the current view stays.
                handler.sendEmptyMessage(0);
            }
        }

        public void onShown() {
        }

        //显示
        @Override
        public void active() {
            super.active();
        }

        //隐藏
        @Override
        public void deactive() {
        }

        @Override
        public void destroy() {
            // Unregistering stops the manager from posting more reloads to a destroyed page.
            cardManager.removeVisibilityListener(this);
            //如果dateSource为空，会报错
            if (dataSource != null) {
                dataSource.release();
            }
        }

        void reloadCards() {
            // Assumes getRecommendList returns a list, not null; an empty one stores 0 as the
            // read-list update time in the settings.
            cards = cardManager.getRecommendList();
            if (cards.size() == 0) {
                BrowserEngine.getInstance().getSettings().setReadListUpdateTime(0l);
            }
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getUrl() {
            return dataSource.getDisplayUrl();
        }


        void isForceNotFullscreen() {
            // The margin is an eighth of the width left after three gap-wide columns, capped at
            // maxSidePadding; with width 1080 and gap 300 that is 22 before the cap.
            int padding = Math.min((BrowserEngine.getInstance().getWidth2() - gap * 3) / 8, maxSidePadding);
            // Three columns, matching the index / 3 row arithmetic in ReadCardAdapter.
            recyclerView = new EditableGridView(context, false, false, 3);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(padding, 0, padding, 0);
            recyclerView.setLayoutParams(layoutParams);
            // The adapter holds the list object cards points to now; reassigning cards later does
            // not change what this adapter reads.
            ReadCardAdapter adapter = new ReadCardAdapter(recyclerView, cards, dataSource);
            recyclerView.setAdapter(adapter);
            this.addView(recyclerView);
        }

        public void requestLoad() {
            if (!loadRequested) {
                // The flag is set before the request, so repeated calls issue it only once.
                loadRequested = true;
                cardManager.requestDiscoveryList(dataSource);
            }
        }

        @Override
        public BrowserPage getReadInfo() {
            return this;
        }

        @Override
        public Bitmap getSnapshot() {
            return null;
        }

        @Override
        public void onImageLoadConfigChanged() {
            // Rebinds visible cells when image loading settings change; before the grid exists
            // there is nothing to refresh.
            if (recyclerView != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public ReadInstance getTabSource() {
            return dataSource;
        }

        @Override
        public boolean pageDown(boolean disableAnim) {
            boolean bResult = false;
            if (recyclerView != null) {
                // Scrolls by one grid height; without a grid nothing moves and false is returned.
                recyclerView.scrollByAnimated(0, recyclerView.getHeight());
                bResult = true;
            }
            return bResult;
        }

        @Override
        public boolean pageUp(boolean disableAnim) {
            boolean bResult = false;
            if (recyclerView != null) {
                recyclerView.scrollByAnimated(0, -recyclerView.getHeight());
                bResult = true;
            }
            return bResult;
        }

        @Override
        public void switchSkin(){
            if (recyclerView!=null)
                recyclerView.switchSkin();
            setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.read_list_bkg));
        }
    }

/*
 * One cell in a HeaderBar tab strip. It is either a lone add button, or a tab button with an
 * optional close button bound to a BrowserTab. The cell links to a tab through setTab, attachTab,
 * openNewTab or setTabIcon, and each of these registers it as a listener on that tab's state.
 * onAttached then refreshes the icon, title and close button from the model. Clicks, long presses
 * and touch movement are passed to the container, which adds, removes, selects and drags tabs.
 * Translate animations slide the cell vertically when it appears or is removed, and horizontally
 * when it is re-laid out; after slideOut ends, removal runs through a handler message.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.browser.toolbar2.ToolbarModel;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AddressBarTabView extends SkinLinearLayout implements View.OnClickListener, View.OnLongClickListener,
        HeaderBar.HeaderCallback,
        ToolbarModel.Listener {

    /**
     * All dimensions are read once, when the class loads, and are shared by every instance.
     */
    private static int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.fb);
    private static int closeIconSize = ResourceHelper.getDimensionPixelSize(R.dimen.fk);
    private static int tabWidth = ResourceHelper.getDimensionPixelSize(R.dimen.f7);
    private static int titleGap = ResourceHelper.getDimensionPixelOffset(R.dimen.f9);
    private static int rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.fa);
    private static int closeIconGap = ResourceHelper.getDimensionPixelSize(R.dimen.fn);
    /**
     * Captured when the class loads and used by openNewTab and setTabSelected. setTabIcon instead
     * fetches the current tab from the engine each time.
     */
    private static TabManager sharedManager = BrowserEngine.getInstance().getTabManager();

    private BrowserTab tab;
    private boolean selected = false;
    /**
     * Message 100 removes this cell from the container and re-lays out the strip. It is sent from
     * the end of slideOut, so the removal runs in a later loop pass, outside the animation
     * callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    AddressBarTabView.this.container.removeView(AddressBarTabView.this);
                    AddressBarTabView.this.container.updateLayout();
                    break;
            }
        }
    };

    /**
     * -1 means the left padding has not been captured yet. layoutWithAnimation records it after
     * its first layout, and later calls put it back before laying out.
     */
    private int basePadding = -1;

    /**
     * onAttached sets this to true for home pages and false otherwise. hideRemoveIfNeeded removes
     * the close button only while it is true.
     */
    public boolean enabled = true;
    private boolean isAddButton;
    private HeaderBar container;

    private QBImageView2 addButton;
    private QBImageTextView tabButton;
    private QBImageView2 removeButton;

    /**
     * Touch state set in dispatchTouchEvent. pressed is cleared once the finger moves far enough,
     * and onLongClick starts a drag only while it is still set.
     */
    private boolean pressed;
    private boolean dragging;
    private int touchX;
    /**
     * Raw screen X at ACTION_DOWN, kept so total travel can be measured while touchX follows each
     * move.
     */
    private int downX;

    public AddressBarTabView(Context context, HeaderBar container, boolean isAdd, boolean isOnly) {
        super(context);
        isAddButton = isAdd;
        this.container = container;
        // An add cell holds only the add button, and it never registers with the container's
        // callbacks.
        if (isAddButton) {
            addButton = new QBImageView2(context);
            addButton.setImageNormalPressIds("theme_adrbar_tab_add_item", ViewBackgroundHelper.NONE, "theme_adrbar_tab_add_item_selected", ViewBackgroundHelper.NONE);
            addButton.setOnClickListener(this);
            addView(addButton);
        } else {
            tabButton = new QBImageTextView(context);
            tabButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_tab_default_icon));
            tabButton.setImageSize(iconSize, iconSize);
            tabButton.setText(ResourceHelper.getStringById(R.string.av_));
            tabButton.textView.setTextColor(0xff7a7a7a);
            tabButton.setIconMargin(titleGap);
            tabButton.setGravity(19);
            tabButton.textView.setSingleLine();
            tabButton.setOnClickListener(this);
            tabButton.setOnLongClickListener(this);
            int realTabWidth = tabWidth - rightMargin - closeIconGap;
            tabButton.setLayoutParams(new LinearLayout.LayoutParams(realTabWidth, -1));
            addView(tabButton);
            // The close button resizes the tab button as it attaches or detaches. Attached, the
            // width is tabWidth - closeIconSize - rightMargin - closeIconGap; detached,
            // closeIconSize is no longer subtracted. For example, with 100, 20, 6 and 4 the widths
            // are 70 and 90.
            removeButton = new QBImageView2(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    int realTabWidth = tabWidth - closeIconSize - rightMargin - closeIconGap;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realTabWidth, -1);
                    AddressBarTabView.this.updateViewLayout(tabButton, params);
                    invalidate();
                }

                @Override
                protected void onDetachedFromWindow() {
                    super.onDetachedFromWindow();
                    int realTabWidth = tabWidth - rightMargin - closeIconGap;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realTabWidth, -1);
                    AddressBarTabView.this.updateViewLayout(tabButton, params);
                    invalidate();
                }
            };
            removeButton.setImageSize(closeIconSize, closeIconSize);
            removeButton.setOnClickListener(this);
            removeButton.setImageNormalPressIds("theme_adrbar_tab_remove_item", ViewBackgroundHelper.NONE, "theme_adrbar_tab_remove_item_selected", ViewBackgroundHelper.NONE);
            // When this is the only tab, the close button is created but not added.
            if (!isOnly) {
                addView(removeButton);
            }
            if (this.tab != null) {
                this.tab.getState().addListener(this);
            }
            this.container.addCallback(this);
        }

        if (tabButton != null) {
            // The night-mode alpha is 128 and the normal alpha is 255. setTabIcon and switchSkin
            // apply the same rule.
            if (BrowserEngine.getInstance().getLoader().isNightMode()) {
                ViewAlphaHelper.setAlpha(this.tabButton, 128.0F);
            } else {
                ViewAlphaHelper.setAlpha(this.tabButton, 255.0F);
            }
        }
    }


    /**
     * Drops the cell by its own height over 200 ms. fillAfter keeps it in that shifted position
     * until the handler removes it.
     */
    public void slideOut() {
        int offset = this.getHeight();
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, offset);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AddressBarTabView.this.container.updateLayout();
                // Any pending removal message is cleared first, so two overlapping slideOut calls
                // still queue only one removal.
                handler.removeMessages(100);
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(anim);
    }


    /**
     * The view is moved to its new bounds at once, then animated from the old offset back to zero.
     * For example, old left 300 and new l 200 start it at +100 and glide it to 0.
     */
    public void layoutWithAnimation(int l, int t, int r, int b) {
        int originx = this.getLeft();
        if (basePadding != -1) {
            this.setPadding(basePadding, 0, 0, 0);
        }
        this.layout(l, t, r, b);
        if (basePadding == -1) {
            basePadding = this.getPaddingLeft();
        }
        TranslateAnimation anim = new TranslateAnimation(originx - l, 0, 0, 0);
        anim.setDuration(200);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AddressBarTabView.this.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(anim);
    }

    /**
     * Works like layoutWithAnimation, but the bounds come from the container's tabWidth and
     * height. If shouldSelected is true, the cell asks the container to select it once the slide
     * ends.
     */
    public void slideTo(int targetX, final boolean shouldSelected) {
        final AddressBarTabView tabView = this;
        int originx = this.getLeft();
        this.setPadding(basePadding, 0, 0, 0);
        this.layout(targetX, 0, targetX + this.container.tabWidth, this.container.height);
        TranslateAnimation anim = new TranslateAnimation(originx - targetX, 0, 0, 0);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AddressBarTabView.this.clearAnimation();
                if (shouldSelected) {
                    AddressBarTabView.this.container.selectTab(tabView, true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(anim);
    }

    /**
     * Does nothing on an add cell. An empty title keeps the current text, and a null bitmap
     * restores the default icon. If no tab is bound yet, the engine's current tab is bound and
     * listened to.
     */
    public void setTabIcon(final Bitmap bbmp, String title) {
        if (tabButton != null) {
            if (!StringUtils.isEmpty(title)) this.tabButton.setText(title);

            if (BrowserEngine.getInstance().getLoader().isNightMode()) {
                ViewAlphaHelper.setAlpha(this.tabButton, 128.0F);
            } else {
                ViewAlphaHelper.setAlpha(this.tabButton, 255.0F);
            }
            
    		if(bbmp!=null) {
    			tabButton.setImageSize(iconSize, iconSize);
                this.tabButton.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), bbmp));
    		} else {
    			tabButton.setImageSize(iconSize, iconSize);
    			this.tabButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_tab_default_icon));
    		}
    		if(this.tab==null) {
    			this.tab=BrowserEngine.getInstance().getTabManager().getCurrentTab();
    			if(this.tab!=null) {
    				this.tab.getState().addListener(this);
    			}
    		}
    		postInvalidate();
    	}
    }
    
    /**
     * A home URL marks the cell enabled, shows the default title and hides the close button. Any
     * other URL disables it, uses the model title and shows the close button. The icon bitmap is
     * loaded for either case.
     */
    @Override
    public void onAttached(ToolbarModel mod) {
        if(mod!=null) {
	        Bitmap bmp=BrowserEngine.getInstance().getHomepageDataManager().loadIconBitmap(mod.currentUrl, false);
	        if(UrlUtils2.isHomeUrl(mod.currentUrl)) {
	            this.enabled=true;
	        	this.setTabIcon(bmp, ResourceHelper.getStringById(R.string.av_));
	        	this.hideRemoveButton();
	        }else {
	            this.enabled=false;
	            this.setTabIcon(bmp,mod.title);
	        	this.showRemoveButton();
	        }
        }
    }
    
    @Override
    public void onDetached(ToolbarModel mod) {
    }

    /**
     * A null tab is ignored, and the previous binding is kept.
     */
    public void setTab(BrowserTab t) {
        if (t != null) {
            this.tab = t;
            this.tab.getState().addListener(this);
        }
    }

    /**
     * Selecting also activates the bound tab in the manager. selected is stored so switchSkin can
     * redraw the matching background.
     */
    public void setTabSelected(boolean selected) {
        this.setBackgroundDrawable(selected ? ResourceHelper.getDrawable(
                com.tencent.mtt.R.drawable.theme_adrbar_tab_item_fg) : ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_tab_item_bg));
        if (this.tabButton != null) {
            this.tabButton.textView.setTextColor(selected ? 0xff4d4d4d : 0xff7a7a7a);
        }

        if (selected && this.tab != null) {
            sharedManager.activateTabById(this.tab.getTabId());
        }
        this.selected = selected;
        postInvalidate();
    }

    /**
     * The new tab is created with type 1 and attached in the background. When selected, it is
     * activated through the manager directly; otherwise setTabSelected(false) gives it the
     * unselected look.
     */
    public void openNewTab(boolean shouldSelected, String url, byte urlType) {
        this.tab = sharedManager.createTab((byte) 1);
        sharedManager.attachTab(this.tab, false, false);
        if (this.tab != null) {
            this.tab.getState().addListener(this);
            if (url != null) {
                this.tab.loadUrl(url, urlType, null);
            }
            if (shouldSelected) {
                sharedManager.activateTabById(this.tab.getTabId());
            } else {
                setTabSelected(false);
            }
        }
    }


    /**
     * The reverse of slideOut: starts shifted down by its height and slides back into place.
     */
    public void slideIn() {
        int offset = this.getHeight();
        TranslateAnimation anim = new TranslateAnimation(0, 0, offset, 0);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AddressBarTabView.this.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(anim);
    }


    /**
     * The tab must be non-null, because it is used without a check. The cell always starts out
     * unselected.
     */
    public void attachTab(BrowserTab tab) {
        this.tab = tab;
        this.tab.getState().addListener(this);
        setTabSelected(false);
    }

    public void showHoverBackground() {
        this.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_tab_item_hover_bg));
        this.postInvalidate();
    }

    /**
     * Returns 0 when no tab is bound.
     */
    public int getTabId() {
        return this.tab == null ? 0 : this.tab.getTabId();
    }


    /**
     * Raw coordinates are used so that moving the cell itself does not skew the readings. Once the
     * finger travels more than 13 px from downX, pressed is cleared. While dragging, each move
     * passes its step to the container; for example, touchX 100 to 108 sends delta 8. The event
     * always continues to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = this.touchX = (int) ev.getRawX();
                this.pressed = true;
                this.dragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.pressed = false;
                if (this.dragging) {
                    this.container.endDrag(this);
                    this.dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) ev.getRawX() - touchX;
                this.touchX = (int) ev.getRawX();
                if (Math.abs(this.downX - this.touchX) > 13) {
                    this.pressed = false;
                }
                if (this.dragging) {
                    this.container.dragTab(delta, this);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean hasTab() {
        return this.tab != null;
    }

    /**
     * The close button is removed only when the container has exactly two children.
     */
    public void hideRemoveButton() {
        if (this.isAddButton) {
            return;
        }
        if (container.getChildCount() == 2) {
            this.removeView(removeButton);
            this.invalidate();
        }
    }

    public void showRemoveButton() {
        if (this.isAddButton) {
            return;
        }
        if (removeButton.getParent() == null) {
            this.addView(removeButton);
            this.invalidate();
        }
    }

    /**
     * When the container has three children, this rebuilds the cell as tab button plus close
     * button. A close button that was hidden is re-added, which narrows the tab button through its
     * attach hook.
     */
    @Override
    public void resetButtons() {
        if (this.isAddButton) {
            return;
        }
        if (container.getChildCount() == 3) {
            this.removeAllViews();
            this.addView(tabButton);
            this.addView(removeButton);
            this.invalidate();
        }
    }

    @Override
    public void hideRemoveIfNeeded() {
        if (this.isAddButton) {
            return;
        }
        // Requires three or fewer children in the container, and a cell marked enabled by
        // onAttached.
        if (container.getChildCount() <= 3 && enabled) {
            this.removeView(removeButton);
        }
    }

    @Override
    public void onTabRemoved() {
    }

    @Override
    public void onClick(View v) {
        if (v == this.addButton) {
            // A new tab from the add button is selected and uses type 0, with no URL.
            container.addTab(true, null, (byte) 0, null, "");
        } else if (v == this.removeButton) {
            // The cell unregisters from the container's callbacks before asking the container to
            // remove it.
            container.removeCallback(this);
            container.removeTab(this);
        } else if (v == this.tabButton) {
            container.selectTab(this, true);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A drag starts only on a tab cell whose finger has not yet moved past the 13 px
        // threshold. Returning false leaves the long click unconsumed.
        this.dragging = this.isAddButton ? false : this.pressed;
        if (this.dragging) {
            container.selectTab(this, false);
            container.startDrag(this);
        }
        return false;
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        if (this.isAddButton) {
            this.addButton.setImageNormalPressIds("theme_adrbar_tab_add_item", ViewBackgroundHelper.NONE, "theme_adrbar_tab_add_item_selected", ViewBackgroundHelper.NONE);
        } else {
            this.setBackgroundDrawable(this.selected ? ResourceHelper.getDrawable(
                    com.tencent.mtt.R.drawable.theme_adrbar_tab_item_fg) : ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_tab_item_bg));
            this.removeButton.setImageNormalPressIds("theme_adrbar_tab_remove_item", ViewBackgroundHelper.NONE, "theme_adrbar_tab_remove_item_selected", ViewBackgroundHelper.NONE);
            // The icon is reset to the default, which drops any bitmap that setTabIcon set
            // earlier.
            this.tabButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_tab_default_icon));
            if (BrowserEngine.getInstance().getLoader().isNightMode()) {
                ViewAlphaHelper.setAlpha(this.tabButton, 128.0F);
            } else {
                ViewAlphaHelper.setAlpha(this.tabButton, 255.0F);
            }
        }
        this.postInvalidate();
    }
}

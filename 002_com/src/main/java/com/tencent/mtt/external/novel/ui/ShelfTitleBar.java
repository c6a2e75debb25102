/*
 * Builds the bookshelf top bar: a left login or back button, a centre title that cannot be
 * clicked, and a right-hand group holding a discuss button, a one-pixel divider and a book-city
 * button. The shelf config looked up by the page's cp id decides which left button appears and
 * which right-hand state the bar starts in. setRightButtonState switches that group between three
 * layouts and rewrites the book-city button's id each time, and onClick uses that id to choose
 * what a click does. updateDiscuss and updateLoginButton share the discussShown flag so that a
 * discuss dot shown for a pending message can be cleared later. The login button's view tag
 * records what its icon was last built from, so the icon is only reset when that changes.
 */
package com.tencent.mtt.external.novel.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * 阅读书架标题栏
 */
public class ShelfTitleBar extends NovelTopBar implements View.OnClickListener {
    private String normalTitle = ResourceHelper.getStringById(R.string.aom);// 标题栏
    private String finishTitle = ResourceHelper.getStringById(R.string.aon);// 标题栏(管理中)
    protected ThemeTextView discussButton;// 讨论按钮
    protected QBImageTextView bookcityButton;//标题栏右侧书城按钮
    protected SkinnableView divider;// 标题右侧分割线图片

    private boolean fakeLogin = false;// 假登录是否处于启用状态
    /**
     * Forwarded clicks arrive here: book city with id 100, discuss with id 110, and any id that
     * onClick does not handle itself. A click on the icon-only book-city button (id -1) is handled
     * in onClick and never forwarded.
     */
    private View.OnClickListener clickListener;
    /**
     * Supplies the context and the cp id that every config-dependent method uses to look up the
     * shelf config.
     */
    private PortalPage navModel = null;

    /**
     * True while updateDiscuss has the discuss dot shown. updateLoginButton reads it to clear the
     * dot once the pending message is gone.
     */
    private boolean discussShown = false;

    public ShelfTitleBar(PortalPage navModel, View.OnClickListener clickListener) {
        super(navModel.getContext());
        this.fakeLogin = false;
        this.navModel = navModel;
        this.clickListener = clickListener;
        // This builds every child view. setRightButtonState, updateDiscuss and updateLoginButton all rely on the
        // fields it assigns.
        initButtons();
    }

    /**
     * 切换标题栏右侧按钮的状态
     * @param state 1: 默认或退出管理状态；2: 显示书城图标；3: 管理中状态
     */
    private void setRightButtonState(int state){
    	// Each state rewrites the book-city button's id, which is the routing key in onClick, so
    	// the id and the layout always change together.
    	switch (state) {
		case 1:
			discussButton.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
	        bookcityButton.setText(normalTitle);
	        bookcityButton.setImageId(ViewBackgroundHelper.NONE);
	        // With id 100, onClick turns off the book-city tip and then forwards the click.
	        bookcityButton.setId(100);
	        bookcityButton.setTextIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
	        // The dot on book city stays until the first click with id 100 turns this setting off
	        // in onClick.
	        if(BrowserEngine.getInstance().getSettings().isBookCityTipEnabled()){
	        	bookcityButton.setTopRightIcon(true,null,0,0, 1);
	            }else{
	            	bookcityButton.setTopRightIconEnabled(false);
	            }
			break;
		case 2:
			// 书城按钮只显示图标，隐藏讨论按钮
	        bookcityButton.setText("");
	        bookcityButton.setImageId("novel_nav_shelf_titlebar_home_icon");
	        discussButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			// With id -1, onClick opens cfg.titleText instead of forwarding the click.
			bookcityButton.setId(-1);
			bookcityButton.setTopRightIconEnabled(false);
			break;
		case 3:
			 discussButton.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			
			//管理状态图标调整
			  bookcityButton.setText(finishTitle);
		      // 102 matches no case in onClick, so a click on the finish button falls through to
		      // clickListener.
		      bookcityButton.setId(102);
		      bookcityButton.setImageId(ViewBackgroundHelper.NONE);
              bookcityButton.setTextIds("novel_nav_bookshelf_title_button_finish_normal","novel_nav_bookshelf_title_button_finish_click");
              bookcityButton.setTopRightIconEnabled(false);
			  break;
			
		// Any other value leaves the bar as it is.
		default:
			break;
		}
    }
    
    /**
     * 标题栏按钮信息加载
     */
    private void initButtons() {
        // 获取配置
        PortalPage.ShelfConfig cfg = PortalPage.getShelfConfig(this.navModel.getCpId());

        // 背景图
        setBackgroundNormalPressIds(cfg.topbarBgKey, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);

        // 标题左侧按钮(login)
        if (cfg.showTopbar) {
            // 左按钮
            addLeftButton(null,
                    "novel_nav_shelf_titlebar_login_fg_normal", clickListener, 104);
            // 状态
            updateLoginButton();
        } else {// 显示的后退按钮
            // In this branch the left button's id is 109, so updateLoginButton leaves it untouched.
            addLeftButton(null, cfg.backFgKey, clickListener, 109);
        }

        // 标题
        addCenterButton(getTitleText(), "", 0, null, -1);
        centerButton.setClickable(false);
        centerButton.setLongClickable(false);
        centerButton.setTextId("novel_nav_item_text_normal");
        centerButton.setFocusable(false);

        // 标题右部按钮
        rightButton = addRightButton(normalTitle, null, this, -1);
        // Clearing the container leaves it holding only the discuss button, divider and book-city
        // button added below. Removing the listener keeps clicks on the container itself from
        // reaching onClick.
        rightButton.removeAllViews();
        rightButton.setOrientation(LinearLayout.HORIZONTAL);
        rightButton.setOnClickListener(null);
        rightButton.setFocusable(false);
        rightButton.setPadding(rightPadding*2, rightButton.getPaddingTop(), rightPadding-ResourceHelper.getDimensionPixelOffset(R.dimen.agf), rightButton.getPaddingBottom());
        // 讨论button
        discussButton = new ThemeTextView(getContext());
        discussButton.setText("讨论");
        discussButton.setFocusable(true);
        // This call works even though divider does not exist yet, because updateDiscuss touches
        // only discussButton and the settings.
        updateDiscuss(false);
        discussButton.setGravity(Gravity.CENTER);
        discussButton.setOnClickListener(this);
        discussButton.setId(110);
        discussButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
        discussButton.setTextColorKeys("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params1.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.agh)/2 - ResourceHelper.getDimensionPixelOffset(R.dimen.agf);
        discussButton.setPadding(0, 0, ResourceHelper.getDimensionPixelOffset(R.dimen.agf), 0);
        rightButton.addView(discussButton, params1);
        
        if(BrowserEngine.getInstance().getSettings().isDiscussFadeInNeeded()){
            // 讨论按钮延时淡入显示
            discussButton.setVisibility(View.INVISIBLE);
            // new Handler() binds to the looper of the constructing thread, so the runnable runs
            // on that thread after 100 ms. By then initButtons has already assigned divider, which
            // the check below reads.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    // 当前状态隐藏讨论按钮时不做淡入
                    if (divider.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    // The animation fades from transparent to opaque over 2000 ms. fillAfter holds
                    // the last frame until onAnimationEnd clears the animation, which leaves the
                    // button plainly VISIBLE.
                    AlphaAnimation showButton = new AlphaAnimation(0.0f,1.0f);
                    showButton.setFillAfter(true);
                    showButton.setDuration(2000);
                    showButton.setAnimationListener(new Animation.AnimationListener(){
                        public void onAnimationEnd(Animation animation) {
                            discussButton.clearAnimation();
                       }
                      public void onAnimationRepeat(Animation animation) {
                     }
                     public void onAnimationStart(Animation animation) {
                     }
                    });
                    discussButton.setVisibility(View.VISIBLE);
                    discussButton.startAnimation(showButton);
                    // Clearing the flag makes the fade happen once. If the early return above
                    // fires, the flag stays set and a later bar instance tries the fade again.
                    BrowserEngine.getInstance().getSettings().setDiscussFadeInNeeded(false);
                }
            }, 100);

        }

        //标题右侧分割线图片
        divider = new SkinnableView(getContext());
        divider.setResourceKeys(ViewBackgroundHelper.NONE, "theme_color_setting_item_line");
        // The divider is 1 px wide and half the bar's height, centred vertically in the row.
        LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(1, barHeight/2);
        divParams.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.agh)/2;
        divParams.gravity = Gravity.CENTER;
        divider.setLayoutParams(divParams);
        rightButton.addView(divider);

        // 书城按钮
        bookcityButton = new QBImageTextView(getContext());
        bookcityButton.setText("书城");
        bookcityButton.setFocusable(true);
        bookcityButton.setGravity(Gravity.CENTER);
        bookcityButton.setOnClickListener(this);
        // This id collides with the discuss button's 110. setRightButtonState at the end of this method
        // always replaces it with 100 or -1.
        bookcityButton.setId(110);
        bookcityButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
        bookcityButton.setTextIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params2.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ags);
        bookcityButton.setPadding(0, 0, ResourceHelper.getDimensionPixelOffset(R.dimen.agf), 0);
        rightButton.addView(bookcityButton, params2);

        //根据TitleText配置来设置标题栏状态;
        if(TextUtils.isEmpty(cfg.titleText)){
        	// State 1 sets the discuss button to VISIBLE. While the delayed fade-in is still
        	// pending it has to be hidden again here, or it would appear before it fades in.
        	setRightButtonState(1);
        	if(BrowserEngine.getInstance().getSettings().isDiscussFadeInNeeded()){
        		discussButton.setVisibility(View.INVISIBLE);
        	}
        }else{
        	// A configured titleText makes book city an icon-only button that opens that URL, as
        	// handled in onClick.
        	setRightButtonState(2);
        }
    }

    /**
     * 获取标题文字
     * 
     * @return 配置允许时为配置的副标题，否则为空串
     */
    String getTitleText() {
    	// 获取配置
    	PortalPage.ShelfConfig cfg = PortalPage.getShelfConfig(this.navModel.getCpId());
    	// When showEdit is false the centre title is an empty string, and setBookSyncing restores
    	// that same value after a sync.
    	return cfg.showEdit ? ResourceHelper.getStringById(cfg.subtitleRes) : "";
    }
    
    public void setEditMode(boolean bEdit){
		PortalPage.ShelfConfig cfg = PortalPage.getShelfConfig(this.navModel.getCpId());
		if(bEdit){
			// INVISIBLE, unlike GONE, keeps the left button's layout space while edit mode is on.
			leftButton.setVisibility(View.INVISIBLE);
			setRightButtonState(3);			
		}else{
			leftButton.setVisibility(View.VISIBLE);
			//根据TitleText配置来设置标题栏状态;
	        if(TextUtils.isEmpty(cfg.titleText)){ 
	        	setRightButtonState(1);
	        }else{
	        	setRightButtonState(2);
	        }
		}
	}

    // 根据登录状态更新左侧登录按钮图标
    public void updateLoginButton() {
        // Only the login variant (id 104) is updated. The back button (id 109) keeps its icon.
        if(leftButton.getId()==104){
            // The tag holds what the icon was last built from. Example: on the first call the tag
            // is null and the user is "default_user", so the tag becomes that string and the
            // normal icon is set. A second call finds the values equal and skips the image reset.
            Object oldUser = leftButton.getTag();
            String loginUser = BrowserEngine.getInstance().getAccountManager().getCurrentUserName();
            if (loginUser != null && loginUser.equals("default_user") ) {
                if(!loginUser.equals(oldUser)){
                    leftButton.setTag(loginUser);
                    leftButton.setImageNormalPressIds("novel_nav_shelf_titlebar_login_fg_normal",
                            ViewBackgroundHelper.NONE, "novel_nav_shelf_titlebar_login_fg_normal",
                            "novel_nav_item_image_pressed");
                }
            }else {
                // A null or any other user name lands in this branch. Coming from the default-user
                // branch, the icon is always reset, because a String never equals a Boolean.
                Boolean oldFaker = Boolean.valueOf(fakeLogin);
                if(!oldFaker.equals(oldUser)){
                	leftButton.setTag(Boolean.valueOf(fakeLogin));
                	if (fakeLogin) {
                		leftButton.setImageNormalPressIds("novel_nav_shelf_titlebar_login_fg_fake",
                				ViewBackgroundHelper.NONE, "novel_nav_shelf_titlebar_login_fg_fake",
                				ViewBackgroundHelper.NONE);
                	} else {
                		leftButton.setImageNormalPressIds("novel_nav_shelf_titlebar_login_fg_logined",
                				ViewBackgroundHelper.NONE, "novel_nav_shelf_titlebar_login_fg_fake",
                				ViewBackgroundHelper.NONE);
                	}
                }
            }
            AppSettings settings = BrowserEngine.getInstance().getPreferences();
            // This clears a dot that was shown for a pending message once that message is gone. If
            // the tip setting is still on, updateDiscuss(false) shows the dot again.
            if(discussShown && settings!=null && !settings.hasDiscussMessage()){
                updateDiscuss(false);
            }
        }
    }

    /**
     * 成员网络同步与完成状态交互
     * 
     * @param isSyncing 是否网络同步中
     */
    public void setBookSyncing(boolean isSyncing) {
        if (isSyncing) {
            centerButton.setText("同步中...");
            centerButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hh));
        } else {
            // Restores whatever getTitleText gives for the current config, so with showEdit off
            // the title returns to empty.
            centerButton.setText(getTitleText());
            centerButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hp));
        }
    }
    
    /**
     * 检测讨论显示状态
     * @param isLogin
     */
    public void updateDiscuss(boolean isLogin) {
        // Does nothing until initButtons has created the discuss button.
        if(discussButton!=null){
            // The tip setting wins. Otherwise the dot shows only when logged in with a pending
            // message. discussShown mirrors whether the dot is shown, for updateLoginButton.
            if(BrowserEngine.getInstance().getSettings().isDiscussTipEnabled()){
            	discussShown = true;
                discussButton.setTopRightIcon(true,null,0,0, 1);
            } else {
                if(isLogin){
                    AppSettings settings = BrowserEngine.getInstance().getPreferences();
                    if(settings!=null && settings.hasDiscussMessage()){
                    	discussShown = true;
                        discussButton.setTopRightIcon(true,null,0,0,1);
                    }else{
                    	discussShown = false;
                        discussButton.setTopRightIconEnabled(false);
                    }
                }else{
                	discussShown = false;
                    // isLogin is false in this branch, so this call always hides the dot.
                    discussButton.setTopRightIconEnabled(isLogin);
                }
            }
            // Requests a redraw so that a change to the dot shows immediately.
            discussButton.invalidate();
        }
    }


    @Override
    public void onClick(View view) {
        // Routing depends on the id that setRightButtonState last assigned to the book-city
        // button.
        if (view.getId() == 100) {
            bookcityButton.setTopRightIconEnabled(false);
            BrowserEngine.getInstance().getSettings().setBookCityTipEnabled(false);
            clickListener.onClick(view);
        } else if (view.getId() == 110) {
            // Turning the tip setting off first lets updateDiscuss(false) actually hide the dot.
            BrowserEngine.getInstance().getSettings().setDiscussTipEnabled(false);
            updateDiscuss(false);
            clickListener.onClick(view);
        } else if(view == bookcityButton && view.getId()==-1){
        	PortalPage.ShelfConfig cfg = PortalPage.getShelfConfig(this.navModel.getCpId());
        	//点击跳转进入书城
        	if(!TextUtils.isEmpty(cfg.titleText)){
        		BrowserEngine.getInstance().getTabManager().openUrl(cfg.titleText, (byte)39);
        	}
        }else {
            // The finish button (id 102) reaches this branch, along with any other view whose id
            // is not handled above.
            clickListener.onClick(view);
        }

    }
}

/*
 * Builds the bookshelf toolbar as a frame that stacks two layers: a hidden title and a row holding
 * a search button, a view-mode button and a switch button, with a one-pixel line drawn along the
 * bottom. setEditMode swaps which of the two layers is shown. All three buttons send their clicks
 * to the one listener passed in, which tells them apart by id. Skin keys come from two default
 * arrays that the shelf config for the page's cp id may replace, and setViewMode and initViews
 * read those arrays at fixed indices.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * 搜索条和切换按钮
 */
public class ShelfToolbarView extends QBFrameLayout {
    /**
     * Shown in place of toolbarRow while edit mode is on. Both views fill the whole frame.
     */
    private ThemeTextView titleText;
    private SkinLinearLayout toolbarRow;
    private ThemeTextView switchButton;
    private QBImageView2 viewModeButton;
    private QBImageView2 bottomLine;

    /**
     * Has to be set before initViews runs, because initViews reads its cp id.
     */
    private PortalPage navModel = null;

    // 0/1: 视图切换按钮背景；2/3: 网格图标；4/5: 列表图标
    private String[] editIconIds = new String[] {
            "novel_nav_shelf_toolbar_edit_normal_bg",
            "novel_nav_shelf_toolbar_edit_pressed_bg",
            "novel_nav_shelf_toolbar_button_grid",
            "novel_nav_shelf_toolbar_button_grid_pressed",
            "novel_nav_shelf_toolbar_button_list",
            "novel_nav_shelf_toolbar_button_list_pressed"};

    // 0/1: 编辑按钮文字颜色；2/3: 编辑按钮背景
    private String[] switchTextIds = new String[] {
    		"novel_nav_shelf_switch_eidt_text_normarl",
    		"novel_nav_shelf_switch_eidt_text_pressed",
            "novel_nav_shelf_toolbar_edit_normal_bg",
            "novel_nav_shelf_toolbar_edit_pressed_bg"};
    
    /**
     * The listener passed here is attached to the search, view-mode and switch buttons.
     */
    public ShelfToolbarView(Context context, OnClickListener listener, PortalPage navModel) {
        super(context);
        this.navModel = navModel;
        initViews(listener);
    }

    private void initViews(OnClickListener listener) {
        // 获取书架统一配置
        final PortalPage.ShelfConfig cfg = PortalPage.getShelfConfig(this.navModel.getCpId());
        // A replacement array is used only when its length matches the default (6 for icons, 4 for
        // tabs), because fixed indices up to 5 and 3 are read from it. Otherwise the defaults
        // stay.
        if (cfg.toolbarKeys != null && cfg.toolbarKeys.length == editIconIds.length) {
            this.editIconIds = cfg.toolbarKeys;
        }
        if (cfg.tabKeys != null && cfg.tabKeys.length == switchTextIds.length) {
            this.switchTextIds = cfg.tabKeys;
        }
        // 加载标题栏
        {
            titleText = new ThemeTextView(getContext());
            titleText.setTextColorKey("novel_nav_content_source_title_text");
            titleText.setGravity(Gravity.CENTER);
            titleText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
            titleText.setText(ResourceHelper.getStringById(R.string.aoy));
            titleText.setFocusable(false);
            titleText.setClickable(false);
            // Stays hidden until setEditMode(true) is called.
            titleText.setVisibility(GONE);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            addView(titleText, lp);
        }

        // 加载按钮行
        toolbarRow = new SkinLinearLayout(getContext());
        toolbarRow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        addView(toolbarRow, params);
        
        //底部分割线
        bottomLine = new QBImageView2(getContext());
        // Added after toolbarRow, so within the frame the line draws on top of the row at its
        // bottom edge.
        bottomLine.setBackgroundNormalIds(ViewBackgroundHelper.NONE,"theme_list_item_bottom_line_color");
        params = new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
        addView(bottomLine, params);        

        // search
        	QBImageTextView searchButton = new QBImageTextView(getContext());
            searchButton.setImageNormalPressIds("novel_nav_shelf_titlebar_search_icon", ViewBackgroundHelper.NONE,
                    "novel_nav_shelf_titlebar_search_icon_pressed", ViewBackgroundHelper.NONE);
            searchButton.setBackgroundNormalPressIds("novel_nav_shelf_toolbar_search_normal_bg", ViewBackgroundHelper.NONE,
            			"novel_nav_shelf_toolbar_edit_pressed_bg", ViewBackgroundHelper.NONE);
            searchButton.setTextIds("novel_nav_shelf_switch_search_text_color",
                    "novel_nav_shelf_switch_search_text_color_pressed");
            searchButton.setText(ResourceHelper.getStringById(R.string.aoq));
            // Ids 108, 105 and 101 let the shared listener tell the search, view-mode and switch
            // buttons apart.
            searchButton.setId(108);
            searchButton.setPadding(
                    ResourceHelper.getDimensionPixelOffset(R.dimen.afp), 0, 0, 0);
            searchButton.setIconMargin(ResourceHelper.getDimensionPixelOffset(R.dimen.afp));
            searchButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
            searchButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            searchButton.setOnClickListener(listener);
            searchButton.setFocusable(true);
            // With weight 1, the search button takes whatever width is left after the two
            // fixed-size buttons, which both have weight 0.
            LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    ResourceHelper.getDimensionPixelOffset(R.dimen.afr), 1);
            searchParams.leftMargin = ResourceHelper
            		.getDimensionPixelOffset(R.dimen.afo);
            searchParams.gravity = Gravity.CENTER;
            toolbarRow.addView(searchButton, searchParams);

        // view mode switch button
        {
            viewModeButton = new QBImageView2(getContext());
            viewModeButton.setId(105);
            // Indices 0 and 1 give this button's background. Its icon is set later by setViewMode.
            viewModeButton.setBackgroundNormalPressIds(editIconIds[0],
                    ViewBackgroundHelper.NONE, editIconIds[1], ViewBackgroundHelper.NONE);
            viewModeButton.setClickable(true);
            viewModeButton.setOnClickListener(listener);
            viewModeButton.setFocusable(true);
            LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(ResourceHelper
                    .getDimensionPixelOffset(R.dimen.afl), ResourceHelper
                    .getDimensionPixelOffset(R.dimen.afm), 0);
            modeParams.leftMargin = ResourceHelper
                    .getDimensionPixelOffset(R.dimen.afo);
            modeParams.gravity = Gravity.CENTER;
            toolbarRow.addView(viewModeButton, modeParams);
        }

        // switch button
        {
            switchButton = new ThemeTextView(getContext());
            switchButton.setId(101);
            switchButton.setTextColorNormalPressDisableIds(switchTextIds[0], switchTextIds[1],
                    ViewBackgroundHelper.NONE, 80);
            // Indices 2 and 3 of switchTextIds give the background, and indices 0 and 1 give the
            // text colours above.
            switchButton.setBackgroundNormalPressIds(switchTextIds[2],
            		ViewBackgroundHelper.NONE,
                    switchTextIds[3],
                    ViewBackgroundHelper.NONE);
            switchButton.setOnClickListener(listener);
            switchButton.setText(ResourceHelper
                    .getStringById(R.string.aox));
            switchButton.setGravity(Gravity.CENTER);
            switchButton.setFocusable(true);
            LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(ResourceHelper
                    .getDimensionPixelOffset(R.dimen.afl), ResourceHelper
                    .getDimensionPixelOffset(R.dimen.afm), 0);
            switchParams.leftMargin = ResourceHelper
                    .getDimensionPixelOffset(R.dimen.afn);
            switchParams.rightMargin = ResourceHelper
                    .getDimensionPixelOffset(R.dimen.afo);
            switchParams.gravity = Gravity.CENTER;
            toolbarRow.addView(switchButton, switchParams);
        }
        // hide the search button by shelf config; being invisible, it still keeps its space
        if (!cfg.showTitle) {
            searchButton.setVisibility(INVISIBLE);
            // Appends an invisible view after the switch button. It has zero width and no weight,
            // so it takes no horizontal space in the row.
            View compact = new View(getContext());
            compact.setVisibility(INVISIBLE);
            LinearLayout.LayoutParams compactParams = new LinearLayout.LayoutParams(0,
                    ResourceHelper.getDimensionPixelOffset(R.dimen.afr), 0);
            toolbarRow.addView(compact, compactParams);
        }
    }

    /**
     * 设置网格/列表状态
     * 
     * @param listMode 网格/列表
     */
    public void setViewMode(int listMode) {
        // MODE_GRID picks index 2 and ++index gives 3, so the normal and pressed icons are the
        // grid pair. Any other value picks 4 and 5, the list pair.
        int index = NovelShelfAdapter.MODE_GRID == listMode ? 2 : 4;
        viewModeButton.setImageNormalPressIds(
                editIconIds[index],
                ViewBackgroundHelper.NONE,
                editIconIds[++index],
                ViewBackgroundHelper.NONE);
    }

    public void setEditMode(boolean on) {
        // GONE takes the row out of layout altogether, and the title, which fills the frame, is
        // centred in its place. The bottom line is not affected.
        toolbarRow.setVisibility(on ? GONE : VISIBLE);
        titleText.setVisibility(on ? VISIBLE : GONE);
    }

    public void setSwitchEnabled(boolean enabled) {
        // Clearing both the clickable and enabled flags stops clicks and puts the button in its
        // disabled state for the text colours given above.
        switchButton.setClickable(enabled);
        switchButton.setEnabled(enabled);
    }
    
    public void setBottomLineVisible(boolean visible) {
    	// GONE removes the line from layout rather than just hiding it.
    	bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

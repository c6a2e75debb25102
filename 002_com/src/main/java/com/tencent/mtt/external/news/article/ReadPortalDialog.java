/*
 * Shows a full-screen dialog where the user drags tabs between two groups, selected and
 * unselected, each backed by a LinkedList of PictureRequest taken from ReadManager. The inner
 * TabListAdapter edits those lists in place as items move and sets tabsChanged, while bindContent
 * and onGroupItemEvent style each item by its current group. Showing the dialog plays an entrance
 * animation: a snapshot bitmap fades over the title bar, and the list slides in or fades in.
 * Dismissal runs once, whether from the close text, the dim backdrop or the menu key. It writes
 * the order back through saveTabOrder, notifies the DismissListener, may report a stat, and
 * animates out before the base dialog is really dismissed.
 */
package com.tencent.mtt.external.news.article;

import MTT.ReadOpInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.external.read.PictureRequest;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.LinkedList;

public class ReadPortalDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Callback run from dismiss after the tab order has been saved and before the exit animation
     * starts.
     */
    public static interface DismissListener {
        abstract void onDismiss();
    }

    private QBRelativeLayout rootLayout;
    QBRelativeLayout titleBar;
    ThemeTextView titleText;
    private ThemeTextView closeButton;
    SkinLinearLayout dimView;
    EditableRecyclerView tabList;
    /**
     * Owns the two tab lists while the dialog is open; saveTabOrder reads them back from here.
     */
    TabListAdapter tabAdapter;

    /**
     * Height of the title bar, which is laid out at the top of the root layout.
     */
    final int TITLE_HEIGHT = ResourceHelper
            .getDimensionPixelOffset(R.dimen.us);

    /**
     * Shared length in milliseconds of every entrance and exit animation, so the title, list and
     * dim backdrop move together.
     */
    private final int ANIMATION_DURATION = 200;
    private final int ZERO_VALUE = 0;
    private final int ONE_VALUE = 1;
    private final int FOUR_VALUE = 4;
    private final int FIVE_VALUE = 5;
    /**
     * TITLE_PADDING is only defined here; none of the code below reads it.
     */
    private final int TITLE_PADDING = ResourceHelper
            .getDimensionPixelSize(R.dimen.wm);

    public static final int HEADER_HEIGHT = ResourceHelper
            .getDimensionPixelSize(R.dimen.wk);
    public static final int TAB_ROW_HEIGHT = ResourceHelper
            .getDimensionPixelSize(R.dimen.wl );
    /**
     * Returned by getGroupItemCount for group 1; group 0 gets TAB_ROW_HEIGHT.
     */
    public static final int TAB_ROW_HEIGHT_UNSELECTED = ResourceHelper.getDimensionPixelOffset(R.dimen.y_);
    private static final int ITEM_LEFT_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.wp);
    public static final int HEADER_PADDING = ResourceHelper.getDimensionPixelSize(R.dimen.y1);
    /**
     * Fixed size of each tab item view, set in onCreateItemView.
     */
    public static final int TAB_WIDTH = ResourceHelper.getDimensionPixelSize(R.dimen.wn);
    public static final int TAB_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.wo);

    public int pendingCount = 0;
    public int unusedCountA = 0;
    public int unusedCountB = 0;
    public int unusedCountC = 0;
    public int unusedCountD = 0;
    /**
     * Bitmap placed over the title bar by both the entrance and the exit animation; callers must
     * assign it before show for the overlay to show anything.
     */
    public Bitmap snapshot = null;

    /**
     * Handler on the thread that built the dialog; the animation end callbacks post view removal
     * through it rather than removing the view inside the callback.
     */
    Handler mainHandler = new Handler();
    /**
     * Set on the first dismiss call so later calls from the close text, backdrop or menu key do
     * nothing.
     */
    private boolean dismissed = false;
    /**
     * A message with what equal to ZERO_FINAL sets this back to false.
     */
    public boolean animating = false;

    private DismissListener dismissListener;
    private ReadManager tabManager;

    final int ZERO_FINAL = 0;

    /**
     * Bound to the main looper, so the flag change runs on the UI thread whichever thread sends
     * the message.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ZERO_FINAL:
                    animating = false;
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Set to true by any call to canMoveTo, even one that moves nothing; dismiss reports the stat
     * only while it is still false.
     */
    boolean tabsChanged = false;

    public ReadPortalDialog(Context context) {
        super(context, R.style.a3);

        // Window layout flags for drawing without limits apply only on API 11 and later.
        if (DeviceUtils2.getSdkVersion() >= 11) {
            CompatUtils.setNoLimitLayout(this.getWindow());
        }

        tabManager = ReadManager.getInstance();
        rootLayout = new QBRelativeLayout(getContext());
        rootLayout.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));

        Window win = this.getWindow();

        // The window goes fullscreen unless the settings say the browser window is not fullscreen,
        // so the dialog matches the browser's own mode.
        if (!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(null)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A window animation resource of zero turns off the default window transition, leaving
        // only the view animations below.
        win.setWindowAnimations(ZERO_VALUE);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Anchoring the window at the top left, together with the match-parent content, makes the
        // dialog cover the screen from the origin.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        win.setAttributes(lp);

        this.setCanceledOnTouchOutside(false);

        // Views are built last, after the content root and window attributes exist.
        initViews();
    }

    private void initViews() {
        titleBar = new QBRelativeLayout(getContext());
        android.widget.RelativeLayout.LayoutParams paramsTitle = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, TITLE_HEIGHT);
        paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (DeviceUtils2.isTablet()) {
            // On tablets the title bar is pushed down by the address bar's top offset; phones
            // place it flush at the top.
            paramsTitle.setMargins(ZERO_VALUE,
                    AddressBarController.getInstance().getTopOffset(),
                    ZERO_VALUE, ZERO_VALUE);
        }

        titleBar.setLayoutParams(paramsTitle);
        // Id 4 is what the list's BELOW rule refers to, so the list starts under the title bar.
        titleBar.setId(FOUR_VALUE);
        titleBar.setBackgroundNormalIds("read_portal_title_bkg",
                ViewBackgroundHelper.NONE);

        String strHint = ResourceHelper
                .getStringById(R.string.a2c);
        int fontSize = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
        ThemeTextView textTitle = new ThemeTextView(getContext());
        textTitle.setText(strHint);
        textTitle.setTextSize(fontSize);
        textTitle.setGravity(Gravity.CENTER_VERTICAL);
        textTitle.setShadowLayer(0.5f, 1.0f, 1.0f, ResourceHelper.getColor(com.tencent.mtt.R.color.read_focus_text_shadow));
        textTitle.setTextColorNormalIds("read_portal_tab_dlg_top_hint");

        android.widget.RelativeLayout.LayoutParams params1 = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.setMargins(ITEM_LEFT_MARGIN, ZERO_VALUE, ZERO_VALUE,
                ZERO_VALUE);
        textTitle.setLayoutParams(params1);
        titleBar.addView(textTitle);

        titleText = textTitle;

        String strClose = ResourceHelper
                .getStringById(R.string.bk);
        fontSize = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
        // The close text is sized from the measured string width plus three left margins, giving a
        // wider tap area than the text alone.
        int strWidth = StringUtils.getStringWidth(strClose, fontSize);
        ThemeTextView textClose = new ThemeTextView(getContext());
        textClose.setText(strClose);
        textClose.setTextSize(fontSize);
        textClose.setTextColorKeys("theme_common_color_b1", "theme_common_color_b2");
        // Id 0 is one of the two ids that onClick treats as a dismiss request.
        textClose.setId(ZERO_VALUE);
        textClose.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        android.widget.RelativeLayout.LayoutParams params2 = new android.widget.RelativeLayout.LayoutParams(
                strWidth + ITEM_LEFT_MARGIN * 3,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.setMargins(ZERO_VALUE, ZERO_VALUE, ITEM_LEFT_MARGIN,
                ZERO_VALUE);
        textClose.setOnClickListener(this);
        textClose.setLayoutParams(params2);
        titleBar.addView(textClose);

        closeButton = textClose;

        // The list is built with 4 columns, the same count passed to the adapter, and starts in
        // edit mode so tabs can be dragged right away.
        tabList = new EditableRecyclerView(BrowserEngine.getInstance()
                .getContext(), 4);
        tabList.enterEditMode();
        tabList.setId(FIVE_VALUE);

        tabList.setVerticalScrollBarEnabled(false);
        tabList.setEdgeOverscroll(false);
        // The adapter receives the manager's lists directly, so drags change those list objects in
        // place.
        tabAdapter = new ReadPortalDialog.TabListAdapter(tabList, 4,
                tabManager.getSavedList(), tabManager.getRecentList());
        tabList.setSelectedZoneBackground(ViewBackgroundHelper.NONE, "read_portal_tab_selected_zone_bkg");
        tabList.setAdapter(tabAdapter);
        tabList.setDragTargetBackground(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.read_portal_tab_select_target_bkg));

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.BELOW, FOUR_VALUE);
        tabList.setLayoutParams(params4);

        dimView = new SkinLinearLayout(getContext());
        // Colour value 127 << 24 has alpha 127 of 255 and zero RGB, a half-transparent black
        // backdrop.
        dimView.setBackgroundColor(127 << 24);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dimView.setLayoutParams(params);
        // Id 1 makes a tap on the backdrop dismiss the dialog, through the same path as the close
        // text.
        dimView.setId(ONE_VALUE);
        dimView.setOnClickListener(this);
        // Children are added backdrop first, then list, then title bar, so the title bar draws on
        // top and the list slides out from under it.
        rootLayout.addView(dimView);

        rootLayout.addView(tabList);
        rootLayout.addView(titleBar);
    }

    private void playEntranceAnimation() {
        // Posting with zero delay runs the animations on a later pass of the looper, after show
        // has returned.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // title animation
                final QBImageView2 titleImg = new QBImageView2(BrowserEngine.getInstance().getContext());
                titleImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // The snapshot sits over the real title bar and fades from opaque to clear while
                // the title text fades in, so the two cross-fade.
                titleImg.setImageBitmap(snapshot);
                titleBar.addView(titleImg);
                AlphaAnimation aniCaptureTitle = new AlphaAnimation(1.0f, 0.0f);
                aniCaptureTitle.setInterpolator(new AccelerateInterpolator());
                aniCaptureTitle.setDuration(ANIMATION_DURATION);
                aniCaptureTitle.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Removing the overlay once it has faded leaves only the real
                                // title bar.
                                titleBar.removeView(titleImg);
                            }

                        });

                    }
                });
                titleImg.startAnimation(aniCaptureTitle);

                final AlphaAnimation aniTextIn = new AlphaAnimation(0.0f, 1.0f);
                aniTextIn.setDuration(ANIMATION_DURATION);
                titleText.startAnimation(aniTextIn);

                // tabList animation
                AnimationSet aniSetContent = new AnimationSet(true);
                if (DeviceUtils2.isTablet()) {
                    AlphaAnimation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
                    aniSetContent.addAnimation(aniAlpha);
                } else {
                    // On phones the list moves from minus one of its own height to zero, so it
                    // slides down from behind the title bar; tablets fade it in instead.
                    TranslateAnimation aniTranslate = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    aniSetContent.addAnimation(aniTranslate);
                }

                aniSetContent.setDuration(ANIMATION_DURATION);
                tabList.startAnimation(aniSetContent);

                // dim animation
                AlphaAnimation aniDim = new AlphaAnimation(0.0f, 1.0f);
                aniDim.setDuration(ANIMATION_DURATION);
                // The backdrop fades in over the same 200 ms as the list.
                dimView.startAnimation(aniDim);

            }

        }, ZERO_VALUE);
    }

    /**
     * Writes the current order of both groups back through ReadManager. In each list, useProxy is
     * true for items in the selected group and false for the unselected one, and retryCount holds
     * the item's index within its group. For example, selected [A, B] and unselected [C] give A
     * (true, 0), B (true, 1) and C (false, 0). Each group is saved with its own saveSummaries
     * call, selected first.
     */
    public void saveTabOrder() {
        final LinkedList<PictureRequest> selectedList = tabAdapter.selectedTabs;
        final int selectedSize = selectedList.size();
        for (int i = 0; i < selectedSize; i++) {
            final PictureRequest item = selectedList.get(i);
            item.useProxy = true;
            item.retryCount = i;
        }

        ReadManager.getInstance().saveSummaries(selectedList);

        final LinkedList<PictureRequest> unselectedList = tabAdapter.unselectedTabs;
        final int unselectedSize = unselectedList.size();
        for (int i = 0; i < unselectedSize; i++) {
            final PictureRequest item = unselectedList.get(i);
            item.useProxy = false;
            item.retryCount = i;
        }

        ReadManager.getInstance().saveSummaries(unselectedList);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The base dialog is shown first so the views are attached before any animation is posted;
     * play false shows the dialog with no entrance animation.
     */
    public void showWithAnimation(boolean play) {
        super.show();
        if (play) {
            playEntranceAnimation();
        }
    }

    /**
     * Replaces the adapter's lists with fresh ones from ReadManager and redraws every item; edits
     * made through the old list objects are not copied over.
     */
    public void refreshTabs() {
        tabAdapter.setData(tabManager.getSavedList(), tabManager.getRecentList());
        tabAdapter.notifyDataSetChanged();
    }

    public void reloadTabs() {
        refreshTabs();
    }

    /**
     * Overrides dismiss so the base dismiss runs only at the end of the exit animation. The order
     * is saved before the listener is called, so the listener sees the saved order.
     */
    @Override
    public void dismiss() {
        if (!dismissed) {
            dismissed = true;
            saveTabOrder();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }

            // Type 98 is reported only when canMoveTo was never called while the dialog was open.
            if (!tabsChanged) {
                ReadOpInfo opInfo = new ReadOpInfo();
                opInfo.opType = 98;
                StatManager3.getInstance().reportReadOp(opInfo);
            }

            // title animation
            QBImageView2 titleImg = new QBImageView2(BrowserEngine.getInstance().getContext());
            titleImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            titleImg.setImageBitmap(snapshot);
            titleBar.addView(titleImg);
            // Here the snapshot fades from clear to opaque, the reverse of the entrance, while the
            // title text fades out under it.
            AlphaAnimation aniCaptureTitle = new AlphaAnimation(ZERO_VALUE, ONE_VALUE);
            aniCaptureTitle.setInterpolator(new AccelerateInterpolator());
            aniCaptureTitle.setDuration(ANIMATION_DURATION);
            final QBImageView2 temp = titleImg;
            aniCaptureTitle.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            titleBar.removeView(temp);
                        }

                    });

                }
            });
            titleImg.startAnimation(aniCaptureTitle);

            AlphaAnimation aniTextOut = new AlphaAnimation(1.0f, 0.0f);
            aniTextOut.setDuration(ANIMATION_DURATION);
            titleText.startAnimation(aniTextOut);

            // tabList animation
            AnimationSet aniSetContent = new AnimationSet(true);
            if (DeviceUtils2.isTablet()) {
                AlphaAnimation aniAlpha = new AlphaAnimation(1.0f, 0.0f);
                aniSetContent.addAnimation(aniAlpha);
            } else {
                // The phone exit slides the list from zero up to minus its own height, the reverse
                // of the entrance slide.
                TranslateAnimation aniTranslate = new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                aniSetContent.addAnimation(aniTranslate);
            }

            aniSetContent.setDuration(ANIMATION_DURATION);
            // Only the list animation's end triggers the real dismiss; the title and backdrop
            // animations use the same duration and end at about the same time.
            aniSetContent.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The base dismiss is skipped while the browser is exiting.
                    if (!BrowserEngine.getInstance().isBrowserExiting()) {
                        ReadPortalDialog.super.dismiss();
                    }

                }
            });
            tabList.startAnimation(aniSetContent);

            // dim animation
            AlphaAnimation aniDim = new AlphaAnimation(1.0f, 0.0f);
            aniDim.setDuration(ANIMATION_DURATION);
            dimView.startAnimation(aniDim);
        }
    }

    public void onDismissComplete() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Ids 0 and 1 belong to the close text and the backdrop; clicks with any other id are
            // ignored.
            case ZERO_VALUE:
            case ONE_VALUE:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // The menu key closes the dialog and is consumed; every other key, back included, goes to
        // the base dialog.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            dismiss();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Tab item view that keeps direct references to its title text and lock icon, filled in by
     * onCreateItemView and used by bindContent and onGroupItemEvent.
     */
    public static class TabItemView extends SkinLinearLayout {
        public TabItemView(Context context) {
            super(context);
        }

        public ThemeTextView titleView;
        public QBImageView2 lockIcon;
    }

    /**
     * A plain show always plays the entrance animation.
     */
    @Override
    public void show() {
        this.showWithAnimation(true);
    }

    /**
     * Adapter over two groups: group 0 is selectedTabs and group 1 is unselectedTabs. Moves are
     * applied to these lists at once, so the lists always hold the order shown on screen.
     */
    public class TabListAdapter extends EditableRecyclerAdapter {

        public TabListAdapter(EditableRecyclerView recyclerView, int column,
                              LinkedList<PictureRequest> selectedTabs,
                              LinkedList<PictureRequest> unselectedTabs) {
            super(recyclerView, column);
            this.selectedTabs = selectedTabs;
            this.unselectedTabs = unselectedTabs;
        }

        public LinkedList<PictureRequest> selectedTabs;

        public LinkedList<PictureRequest> unselectedTabs;

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getGroupSize(int group) {
            // Group 0 maps to selectedTabs and every other index to unselectedTabs; a null list
            // counts as an empty group.
            if (group == 0) {
                return selectedTabs != null ? selectedTabs.size() : 0;
            } else {
                return unselectedTabs != null ? unselectedTabs.size() : 0;
            }
        }

        @Override
        protected int getGroupItemCount(int groupIndex) {
            return groupIndex == 0 ? TAB_ROW_HEIGHT
                    : TAB_ROW_HEIGHT_UNSELECTED;
        }

        @Override
        protected boolean canMoveTo(int fromGroup, int fromPos, int toGroup, int toPos) {
            tabsChanged = true;
            PictureRequest tab = null;

            if (fromGroup == 0) {
                if (fromPos > -1 && fromPos < selectedTabs.size()) {
                    tab = selectedTabs.remove(fromPos);
                }
            } else {
                if (fromPos > -1 && fromPos < unselectedTabs.size()) {
                    tab = unselectedTabs.remove(fromPos);
                }
            }

            if (tab == null) {
                return true;
            }

            try {
                // Only 0 means the selected list; any other toGroup value inserts into
                // unselectedTabs.
                if (toGroup == 0) {
                    selectedTabs.add(toPos, tab);
                } else {
                    unselectedTabs.add(toPos, tab);
                }
            } catch (Exception e) {

            }

            return true;
        }

        @Override
        protected void onGroupItemEvent(View v, long action, int fromGroup,
                                        int toGroup) {
            // Moves within one group keep their style; only a move across groups restyles the
            // item.
            if (fromGroup == toGroup) {
                return;
            }

            if (v instanceof TabItemView) {
                TabItemView item = (TabItemView) v;
                // Uses the same resource keys as bindContent, so a dragged item already looks the
                // way it will look when it is rebound.
                if (toGroup == 0) {
                    item.titleView.setTextColorNormalIds("read_portal_select_tab_text_color");
                    item.setNormalImages("read_portal_selected_tab_bkg",
                            ViewBackgroundHelper.NONE);
                } else {
                    item.setNormalImages("read_portal_unselected_tab_bkg",
                            ViewBackgroundHelper.NONE);
                    item.titleView.setTextColorNormalIds("read_portal_unselect_tab_text_color");
                }
            }
        }

        @Override
        public View onCreateItemView(ViewGroup group) {
            TabItemView view = new TabItemView(BrowserEngine.getInstance()
                    .getContext());
            view.setOrientation(LinearLayout.HORIZONTAL);
            // The outer view centres an inner wrap-content group, so the text and lock icon stay
            // centred together inside the fixed tab size.
            view.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    TAB_WIDTH, TAB_HEIGHT);
            param.gravity = Gravity.CENTER;
            view.setLayoutParams(param);

            SkinLinearLayout leftG = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
            leftG.setOrientation(LinearLayout.HORIZONTAL);
            leftG.setGravity(Gravity.CENTER);
            leftG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.addView(leftG);

            ThemeTextView tView = new ThemeTextView(BrowserEngine.getInstance()
                    .getContext());
            view.titleView = tView;

            tView.setTextSize(ResourceHelper
                    .getDimensionPixelSize(R.dimen.hj));
            tView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            leftG.addView(tView);

            QBImageView2 lockIcon = new QBImageView2(BrowserEngine.getInstance().getContext());
            view.lockIcon = lockIcon;
            lockIcon.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lockIcon.setImageNormalIds("read_portal_tab_lock_icon");
            // The lock icon starts hidden; bindContent shows it only for selected tabs that need
            // it.
            lockIcon.setVisibility(View.GONE);
            leftG.addView(lockIcon);

            return view;
        }

        @Override
        public void bindContent(EditableViewHolder holder, View v, int group,
                                int pos) {
            if (v instanceof TabItemView) {
                TabItemView tabView = (TabItemView) v;
                if (group == 0) {
                    // Positions outside the list leave the recycled view exactly as it was.
                    if (pos > -1 && pos < selectedTabs.size()) {
                        PictureRequest list = selectedTabs.get(pos);

                        // A selected tab with needHttpHeader shows the lock icon and disables the
                        // holder's mask view; all other tabs enable it.
                        if (list.needHttpHeader) {
                            tabView.lockIcon.setVisibility(View.VISIBLE);
                            holder.maskView.setEnabled(false);
                        } else {
                            tabView.lockIcon.setVisibility(View.GONE);
                            holder.maskView.setEnabled(true);
                        }

                        tabView.setNormalImages("read_portal_selected_tab_bkg",
                                ViewBackgroundHelper.NONE);
                        tabView.titleView.setTextColorNormalIds("read_portal_select_tab_text_color");
                        // The tab label is the request's url field.
                        tabView.titleView.setText(list.url);
                    }
                } else {
                    if (pos > -1 && pos < unselectedTabs.size()) {
                        // Unselected tabs never show the lock icon, and this branch leaves the
                        // mask view's enabled state as the last bind set it.
                        tabView.lockIcon.setVisibility(View.GONE);
                        PictureRequest list = unselectedTabs.get(pos);
                        tabView.setNormalImages(
                                "read_portal_unselected_tab_bkg",
                                ViewBackgroundHelper.NONE);
                        tabView.titleView
                                .setTextColorNormalIds("read_portal_unselect_tab_text_color");
                        tabView.titleView.setText(list.url);
                    }
                }
            }
        }

        @Override
        public View onCreateHeaderView(ViewGroup parent) {
            ThemeTextView tView = new ThemeTextView(
                    BrowserEngine.getInstance().getContext());
            tView.setGravity(Gravity.CENTER);
            int size = ResourceHelper
                    .getDimensionPixelSize(R.dimen.hg);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, TAB_ROW_HEIGHT);
            param.leftMargin = ITEM_LEFT_MARGIN;
            tView.setLayoutParams(param);
            tView.setTextColorNormalIds("read_portal_tab_spilter_hint");
            tView.setTextSize(size);

            return tView;
        }

        @Override
        public void bindHeader(View v, int group) {
            // Group 0 gets one header string and every other group gets the other.
            String text = ResourceHelper.getStringById(R.string.a2n);

            if (group != 0) {
                text = ResourceHelper.getStringById(R.string.a2o);
            }

            if (v instanceof ThemeTextView) {
                ((ThemeTextView) v).setText(text);
            }
        }

        /**
         * Only swaps the references; the caller must call notifyDataSetChanged, as refreshTabs
         * does.
         */
        public void setData(LinkedList<PictureRequest> selectedTabs2,
                            LinkedList<PictureRequest> unselectedTabs2) {
            selectedTabs = selectedTabs2;
            unselectedTabs = unselectedTabs2;
        }

        @Override
        protected int getItemHeight() {
            return HEADER_HEIGHT;
        }
    }

}

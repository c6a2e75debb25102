/*
 * A dialog for editing the text that goes with a share, above an optional preview image and an
 * account header. The constructor sets up the window, builds the input page inside a
 * FunctionWindow and PageStack, wires the listeners and applies the theme. A caller must then call
 * setShareData before showDialog, because initData and updateViews read shareData and shareInfo;
 * images are supplied through setImages. Timed and cross-thread work goes through uiHandler
 * messages. Submitting saves the edited text as a draft on shareData and dismisses the dialog, and
 * onDismiss clears views, listeners and shareInfo.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.account.AccountAuthWindow;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.LimitedInputView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.File;

/**
 * 分享内容输入对话框。
 */
public class PortalPage extends BaseDialog implements
        android.content.DialogInterface.OnDismissListener, View.OnClickListener, AccountAuthWindow.AuthCallback
{
    FunctionWindow windowView;
    PageStack windowController;
    LimitedInputView settingsPage;
    EditTextWithLine editText;
    AccountHeader accountView;
    ShareDialog sharePanel;
    RelativeLayout hintLayout,thumbLayout;
    private ThemeTextView accountNameView;

    private ShareInputView viewHolder;
    private ImageView bgImage;
    private TextView titleView;
    private ImageView earthImage;
    private TextView countView;

    /**
     * Character limit shown by the counter; updateViews recomputes it from shareData.getMaxCount()
     * on every show.
     */
    private int maxTextLength;
    // 数据相关变量
    private ShareNotifyBase shareData;
    /**
     * Set true 500 ms after showDialog by message 5 and reset to false in onDismiss.
     */
    boolean inputReady = false;
    boolean visibleFlag = false;
    boolean pendingFlag = false;
    private String defaultText = "";
    private String title = "";
    private Bitmap bitmap = null;
    private String sourceType = "";// 网页来的图片,还是本地的图片
    /**
     * When non-null, this text wins over every mode-based default in updateViews; it is filled
     * from the custom text or from the last submit.
     */
    private String draftText = null;
    /**
     * Stays -1 until setMode runs from initData; updateViews falls back to defaultText for modes
     * it does not list.
     */
    private int shareMode = -1;

    ShareInfo shareInfo = null;

    /**
     * setMode runs first, and it reads shareInfo and calls shareData, so both must already be set
     * by setShareData.
     */
    private void initData()
    {
        setMode(shareInfo.getType());
        updateAccountInfo();
    }

    /**
     * Derives title, draft and default text from shareInfo and shows the account header only when
     * the account manager has a cached account for share type 3 or 2. For other share types the
     * header keeps the GONE state set in initViews.
     */
    private void updateAccountInfo()
    {
        if (!StringUtils.isEmpty(shareInfo.getUrl()))
            title = BrowserFileHelper.resolveUrlOrLocal(shareInfo.getUrl());
        // Type 2 always ends up with an empty title, even when a URL was resolved just above;
        // updateViews then hides the thumbnail row.
        if(shareInfo.getType() == 2){
            title = "";
        }
        if (shareInfo.getCustomText() != null)
            draftText = shareInfo.getCustomText();
        if (!StringUtils.isEmpty(shareInfo.getTitle()))
            defaultText = shareInfo.getTitle();

        if (shareData.getShareType() == 3)
        {
            AccountInfo ai = BrowserEngine.getInstance().getAccountManager().getCachedAccount(1);
            if(ai !=null){
                accountView.setVisibility(View.VISIBLE);
                accountView.setAccountInfo(ai.iconUrl,ai.nickName);
            }else
                accountView.setVisibility(View.GONE);
        }
        else if (shareData.getShareType() == 2)
        {
            AccountInfo ai = BrowserEngine.getInstance().getAccountManager().getCachedAccount(0);
            if(ai !=null){
                accountView.setVisibility(View.VISIBLE);
                accountView.setAccountInfo(ai.iconUrl,ai.nickName);
            }else
                accountView.setVisibility(View.GONE);
        }
    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the dialog. Message 2 shows the keyboard, 5 marks input ready, 6 shows a file notification,
     * 7 submits and 8 applies account info.
     */
    private Handler uiHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    showKeyboard();
                    break;
                case 5:
                    inputReady = true;
                    break;
                case 6:
                    {
                        Bundle b = msg.getData();
                        // The sender must put the strings under the keys hint, path and name.
                        NotifyHelper.showFileMessage(b.getString("hint"), b.getString("path"), b.getString("name"), true);
                    }
                    break;
                case 7:
                    submitShare();
                    break;
                case 8:
                    {
                        // msg.obj is the AccountInfo posted by onSuccess, which never posts null.
                        AccountInfo ai = (AccountInfo) msg.obj;
                        accountView.setAccountInfo(ai.iconUrl, ai.nickName);
                        accountView.invalidate();
                    }
                    break;
            }

        }

    };

    /**
     * Runs from onDismiss. It drops the preview bitmaps, releases shareData, detaches the click
     * listeners and the text watcher and clears the editor text.
     */
    private void resetState()
    {
        bgImage.setImageBitmap(null);
        sharePanel.setPreviewImage((Bitmap) null);
        bitmap = null;

        // After this, setShareData has to be called again before the next showDialog.
        shareInfo = null;

        if (shareData != null)
            shareData.release();
        editText.setActionListener(null);
        editText.setOnClickListener(null);
        bgImage.setOnClickListener(null);
        hintLayout.setOnClickListener(null);

        editText.setOnClickListener(null);
        sharePanel.setListener((ShareDialog.ConfirmListener) null);

        editText.removeTextWatcher(textWatcher);
        editText.clearText();
        if (settingsPage != null)
        {
            settingsPage.removeEditor();
        }
        accountNameView.setOnClickListener(null);
        windowView.notifyListeners();

    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Order matters: setupWindow requests a window feature, which Android allows only before
     * setContentView in initViews. bindListeners needs the views that initViews creates, and
     * refresh needs viewHolder.
     */
    public PortalPage(Context context)
    {
        super(context, R.style.o);
        setCancelableAndOutside(true, false);
        autoDetach = true;
        setupWindow();
        initViews();
        bindListeners();
        refresh();
    }

    private void setupWindow()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setWindowAnimations(R.style.bd);
        window.setBackgroundDrawableResource(com.tencent.mtt.R.drawable.transparent);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The translucent status bar flag is added only when the settings report a fullscreen
        // window.
        if (!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null))
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setCanceledOnTouchOutside(true);

        // Anchors the dialog to the top of the screen, pushed down by a fixed dimension offset.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y = ResourceHelper.getDimensionPixelSize(R.dimen.qd);
        window.setAttributes(lp);
    }

    private void initViews()
    {
        windowView = new FunctionWindow(getContext());
        windowController = new PageStack(windowView, getContext());
        windowController.setHostVisible(false);
        setContentView(windowView.getContentView());

        // On every size change, such as the keyboard opening, this anonymous subclass lays the
        // whole function window out again at the current screen width and usable height.
        settingsPage = new LimitedInputView(getContext(), windowController)
        {

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh)
            {
                super.onSizeChanged(w, h, oldw, oldh);
                windowView.layoutPage(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine
                        .getInstance().getUsableHeight());
            }

        };
        settingsPage.pushPage();
        settingsPage.addEditor();
        settingsPage.editor.wrapper.editText.setHint(ResourceHelper.getStringById(R.string.on));
        settingsPage.setPositiveListener(this);
        settingsPage.setNegativeListener(this);
        // The host page is hidden and disabled, so only this editor page is active in the stack.
        windowController.setHostEnabledAt(false, 0);

        // The editor wrapper's widgets are reused under other roles: the clear button shows the
        // background image, the count layout and icon form the thumbnail, and the send button acts
        // as the hint area.
        viewHolder = settingsPage.editor.wrapper;
        titleView = viewHolder.titleView;
        editText = viewHolder.editText;
        editText.setDrawLines(false);
        bgImage = viewHolder.clearButton;
        bgImage.setBackgroundDrawable(null);
        // Both image views start with a spinning loading drawable; setImages and
        // setEarthBackground stop the spin and replace the image.
        bgImage.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.loading_fg_normal));
        bgImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.a6));

        thumbLayout = viewHolder.countLayout;
        earthImage = viewHolder.countIcon;
        earthImage.setBackgroundDrawable(null);
        earthImage.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.loading_fg_normal));
        earthImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.a6));
        countView = viewHolder.countView;

        hintLayout = viewHolder.sendButton;
        sharePanel = viewHolder.menu;
        sharePanel = new ShareDialog(getContext(), null);
        accountView = new AccountHeader(getContext());
        accountView.setVisibility(View.GONE);
        accountNameView = accountView.hintView;
        // The fixed id 100 is what onClick matches to start loadAccount.
        accountNameView.setId(100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.r8);
        // Inserted at index 0 so the account header sits above the editor.
        settingsPage.addView(accountView, 0, params);
    }

    private void bindListeners()
    {
        setOnDismissListener(this);
        bgImage.setOnClickListener(this);
        hintLayout.setOnClickListener(this);
        editText.setOnClickListener(this);

        editText.addTextWatcher(textWatcher);
        // Confirming in the share panel closes the panel and starts the hint collapse, which ends
        // by switching to mode 2.
        sharePanel.setListener(new ShareDialog.ConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                sharePanel.dismiss();
                animateHint();
            }
        });

        accountNameView.setOnClickListener(this);

    }

    /**
     * When the text becomes empty while the hint area is gone and there is no URL, the right
     * action is hidden. It never re-enables it; that is done through setSubmitEnabled.
     */
    TextWatcher textWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(editText.getText().length()==0 && PortalPage.this.hintLayout.getVisibility() == View.GONE && StringUtils.isEmpty(shareInfo.getUrl())){
                settingsPage.style.showRight = false;
                windowController.showPageOnTop(settingsPage.style);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * A horizontal row holding the avatar, the nickname and a clickable hint label.
     */
    public class AccountHeader extends LinearLayout
    {
        private WebImageView avatar;
        private ThemeTextView nicknameView;
        private int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.adz);
        public ThemeTextView hintView;

        public AccountHeader(Context context)
        {
            super(context);
            int topM = ResourceHelper.getDimensionPixelOffset(R.dimen.r8);
            LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            params.topMargin = topM;
            setLayoutParams(params);

             int leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.r_);
             int iconSize  = ResourceHelper.getDimensionPixelSize(R.dimen.r9);

             params = new LinearLayout.LayoutParams(iconSize,iconSize);
             avatar = new WebImageView(getContext());
             params.leftMargin=leftMargin;
             avatar.setLayoutParams(params);
             addView(avatar);
            nicknameView = new ThemeTextView(getContext());
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMargin;
            nicknameView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_text));
            nicknameView.setLayoutParams(params);
            addView(nicknameView);


            hintView = new ThemeTextView(getContext());
            String hint = ResourceHelper.getStringById(R.string.a5w);
            // The hint label's width is fixed to the measured width of its text at textSize.
            int icurWidth = StringUtils.getStringWidth(hint, textSize);
            hintView.setText(hint);
            hintView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
            hintView.setTextSize(textSize);
            params = new LinearLayout.LayoutParams(icurWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin=leftMargin;
            hintView.setLayoutParams(params);
            addView(hintView);
        }

        public void setAccountInfo(String url, String nickName)
        {
            nicknameView.setText(nickName);
             avatar.setImageUrl(url);
        }
    }

    /**
     * Does nothing until setImages has given a non-null normal bitmap. The keyboard is hidden
     * first so the panel is not covered.
     */
    private void showSharePanel()
    {
        if (bitmap != null)
        {
            hideKeyboard();
            sharePanel.show();
        }
    }

    /**
     * Forwards the mode to shareData and records it. In mode 2 the right padding is made equal to
     * the left, and the right action is hidden if the text is empty and there is no URL.
     */
    void setMode(int mode)
    {
        shareData.setMode(mode);
        shareMode = mode;
        if (shareMode == 2)
        {
            editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingLeft(), editText.getPaddingBottom());
            if(editText.getText().length() == 0 && StringUtils.isEmpty(shareInfo.getUrl())) {
                settingsPage.style.showRight = false;
                windowController.showPageOnTop(settingsPage.style);
            }
        }

    }

    /**
     * Only normalBg and bg are used. normalBg feeds the share panel preview; bg replaces the
     * spinner and takes the loader's background alpha. With bg null the spinner keeps running.
     */
    public void setImages(Bitmap avatar, Bitmap bg, Bitmap normalBg, File originalImage)
    {
        this.bitmap = normalBg;
        if (bg != null)
        {
            bgImage.clearAnimation();
            bgImage.setImageBitmap(bg);
            int alpha = BrowserEngine.getInstance().getLoader().getBackgroundAlpha();
            bgImage.setAlpha(alpha);
        }
        if (this.bitmap != null)
            sharePanel.setPreviewImage(this.bitmap);
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setShareData(ShareNotifyBase shareData)
    {
        this.shareData = shareData;
        this.shareInfo = shareData.getShareInfo();
        initData();

    }

    /**
     * The flag is copied straight into showRight, so true shows the right action and false hides
     * it, then the page style is applied again.
     */
    public void setSubmitEnabled(boolean isError)
    {
        settingsPage.style.showRight = isError;
        windowController.showPageOnTop(settingsPage.style);
    }

    /**
     * Reapplies the theme when a resume is pending.
     */
    @Override
    public void markResumePending()
    {
        super.markResumePending();
        refresh();
    }

    /**
     * Fills the views before showing. The keyboard opens after 300 ms and input is marked ready
     * after 500 ms. setLayout runs after show so the window spans the full width with content
     * height.
     */
    public void showDialog()
    {
        updateViews();
        uiHandler.sendEmptyMessageDelayed(5, 500);
        uiHandler.sendEmptyMessageDelayed(2, 300);
        super.show();

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * With no title the editor gets input mode 1; otherwise the page is put into its error state.
     * The page of shareData's page type is then removed from the stack.
     */
    private void updateViews()
    {
        if (TextUtils.isEmpty(title))
        {
            settingsPage.editor.setInputMode(1);
        }
        else
        {
            settingsPage.setErrorState(true);
        }
         windowController.removePage(shareData.getPageType());

         if (shareData.getMaxCount() > 0)
         {
         if (!StringUtils.isEmpty(title))
         {
        // With a title the limit shrinks by 23; for a max count of 140 the counter starts at 117,
        // and without a title it stays 140.
        maxTextLength = shareData.getMaxCount() - 23;// 有标题时扣除固定长度
         }
        else
            maxTextLength = shareData.getMaxCount();
        viewHolder.setCount(maxTextLength);
        }
        else
        {
            // A max count of zero or less hides the counter entirely.
            countView.setVisibility(View.GONE);
        }

         // The thumbnail row is hidden for local sources or an empty title. The divider also goes
         // away only when there is no counter either.
         if ("local".equals(sourceType) || StringUtils.isEmpty(title))
        {
            thumbLayout.setVisibility(View.GONE);
            earthImage.setVisibility(View.GONE);
            if(shareData.getMaxCount() <= 0){
                viewHolder.setDividerVisible(false);
            }
        } else
        {
            titleView.setText(title);
            viewHolder.setDividerVisible(true);

        }

        if (shareMode == 2)
        {
            hintLayout.setVisibility(View.GONE);
        }
        else
        {
            hintLayout.setVisibility(View.VISIBLE);
        }
        // Text choice: a draft always wins. Modes 0 and 3 use the description, and mode 1 uses the
        // share title or a string resource. Mode 2 uses the description, or defaultText when it is
        // empty, and any other mode uses defaultText.
        if (draftText != null)
            editText.setText(draftText);
        else{
            if(shareMode == 0 || shareMode == 3){
                editText.setText(shareInfo.getDescription());
            } else if(shareMode == 1){
                String text = ResourceHelper.getStringById((R.string.oq));
                if(!TextUtils.isEmpty(shareInfo.getTitle())){
                    text = shareInfo.getTitle();
                }
                editText.setText(text);
            }else if(shareMode == 2){
                if(TextUtils.isEmpty(shareInfo.getDescription()))
                {
                    editText.setText(defaultText);
                }else{
                    editText.setText(shareInfo.getDescription());
                }
            }
            else
                editText.setText(defaultText);
        }
        editText.setSelection(editText.getTextLength()); // 光标移到末尾
    }

    /**
     * When a positive limit exists and pendingCount is below zero, only a toast is shown and
     * nothing is saved. Otherwise the text is stored as the draft, saved through shareData, and
     * the dialog closes.
     */
    void submitShare()
    {
        if (shareData.getMaxCount() > 0 && viewHolder.pendingCount < 0)
        {
            ToastHelper.showBottomToast(R.string.p1, Toast.LENGTH_SHORT);
        }
        else
        {

            hideKeyboard();

            draftText = editText.getText().toString();
            shareData.setDraftText(draftText);
            shareData.saveDraft();
            if (isShowing())
            {
                // Swaps in a different exit animation before dismissing, so a submit leaves
                // differently from a cancel.
                getWindow().setWindowAnimations(R.style.be);
                dismiss(); // 关闭本窗口
            }

        }
    }

    @Override
    public void dismiss()
    {
        hideKeyboard();
        super.dismiss();

    }

    void showKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Applies the theme through the editor wrapper; the constructor and markResumePending both
     * call it.
     */
    public void refresh()
    {
        viewHolder.applyTheme();
    }

    /**
     * Clears the background image, then plays the hint area's exit animation. When it ends, the
     * area is hidden and setMode(2) runs, which also updates the padding and the right action.
     */
    public void animateHint()
    {
        if(bgImage != null){
            bgImage.clearAnimation();
            bgImage.setImageBitmap(null);
        }

        Animation am = AnimationUtils.loadAnimation(getContext(), R.anim.a8);

        am.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                hintLayout.setVisibility(View.GONE);
                setMode(2);

            }
        });
        hintLayout.startAnimation(am);
    }

    /**
     * Replaces the loading spinner with the earth drawable, using the loader's background alpha.
     * Nothing is set if the drawable cannot be found.
     */
    public void setEarthBackground()
    {
        if (earthImage != null)
        {
            earthImage.clearAnimation();
            earthImage.setImageDrawable(null);
            int alpha = BrowserEngine.getInstance().getLoader().getBackgroundAlpha();
            Drawable defaultDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.share_img_earth);
            if(defaultDrawable!= null){
                defaultDrawable.setAlpha(alpha);
                earthImage.setBackgroundDrawable(defaultDrawable); // 设置默认
            }

        }

    }

    // 名字点击的时候登录
    public void loadAccount()
    {
        if (shareData.getShareType() == 3)
        {
            BrowserEngine.getInstance().getAccountManager().loadAvatar(1,"QBNATIVELOGOPREFIX_2130838242",this);
        }
        else if (shareData.getShareType() == 2)
        {
            BrowserEngine.getInstance().getAccountManager().loadAvatar(0,"QBNATIVELOGOPREFIX_2130838241",this);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.as:
            case R.id.at:
                showSharePanel();
                break;
            case 0:
                dismiss();
                break;
            case 1:
                // Id 1 submits through message 7, so submitShare runs on uiHandler after the click
                // returns.
                uiHandler.sendEmptyMessage(7);
                break;

            case 100:
                loadAccount();
                break;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        inputReady = false;
        resetState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            uiHandler.sendEmptyMessage(2);
    }

    @Override
    public void onRelease()
    {
        Configuration conf = getContext().getResources().getConfiguration();
        int or = conf.orientation;
        if (or == Configuration.ORIENTATION_PORTRAIT)
        {
            hideKeyboard();
            uiHandler.sendEmptyMessageDelayed(2, 300);
        }
    }

    @Override
    public void onSuccess(AccountInfo acc)
    {
        if (acc != null)
        {
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = acc;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCancel() {

    }
}

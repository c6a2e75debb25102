/*
 * Shows a dismissible tip strip in the browser's content area, for push messages and for local
 * prompts such as page recovery, sharing, rating, privacy, traffic, download and security. Callers
 * first store data with setPushData and setClickEvent, then call showTip, showWithBytes or
 * showWithData, which all reach showByType. It picks a per-type setup method that fills message,
 * buttonText and actionType, and refresh then rebuilds the children. actionType is shared state
 * that the text, action-button and close-button listeners read later. The tip is removed by those
 * listeners, by a main-thread timeout message, by an animation-end fallback message, or by tab
 * callbacks once bound to a tab.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.network.OpenWifiManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.Releasable;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinListenerManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.file.weiyun.WeiyunManager;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.browser.push.XmlPushParser;
import com.tencent.mtt.browser.push.service.NotificationFactory;
import com.tencent.mtt.browser.push.message.PContent;
import com.tencent.mtt.browser.push.message.PContentLayout;
import com.tencent.mtt.browser.push.message.PContentList;
import com.tencent.mtt.browser.push.message.PushStarNode;
import com.tencent.mtt.browser.security.SafetyConfig;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager2;
import com.tencent.mtt.browser.share.fastspread.SpreadDeviceInfo;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.PageObserver;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out its children horizontally: an optional icon, then a text view or a rich content column,
 * then an optional action button and an optional close button. As a PageObserver it follows the
 * tab recorded by showWithBytes. As a Releasable, release only re-applies the skin.
 */
public class PushTipView extends com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout implements Releasable, PageObserver {
    /**
     * Static, so it is resolved once for all instances; both the plain text view and the rich
     * content column use it as their left margin.
     */
    private static final int textLeftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.yf);
    /**
     * Static and shared by every instance, so the test tip sequence carries on across views rather
     * than restarting for each one.
     */
    private static int testCaseIndex = 0;
    private StyledButton actionButton;
    /**
     * Chooses what the text click, the action button and the close button do. 0 suppresses the
     * action button. 6 selects the wide button and suppresses the close button. handleAction and
     * the close listener branch on the other values.
     */
    int actionType;
    /**
     * Taken from setPushData; the close listener compares it with two literal strings to choose a
     * special cancel path for action type 2.
     */
    String actionUrl;
    /**
     * Holds exactly three entries in the order slogan, file length, name, written by
     * showThreeItemTip and read by index in handleAction for action type 9.
     */
    private ArrayList<String> downloadInfo = new ArrayList<>();
    ClickEvent clickEvent = null;
    /**
     * Stays 0 until setPositionType runs for position 0 or 2; it is the height used by both
     * createLayoutParams and createFullLayoutParams.
     */
    private int contentHeight = 0;
    private SkinLinearLayout contentLayout;
    private QBImageView2 closeButton;
    private final int closeSideMargin = ResourceHelper.getDimensionPixelSize(R.dimen.yl);
    private final int closeTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.yk);
    /**
     * The last type passed to showByType, recorded even when nothing is shown; reshow rebuilds
     * from it.
     */
    private int currentType;
    /**
     * Filled from the iconId argument of setPushData; showWithBytes only tests bit 1, which binds
     * the tip to the current tab.
     */
    private byte flags;
    private QBImageView2 iconView;
    /**
     * The value 7 switches to full RelativeLayout params and stops updateLayoutParams from pushing
     * params to the host.
     */
    private int layoutMode;
    /**
     * Plain text for the simple layout, or XML markup that fillRichContent parses when rich
     * content is requested.
     */
    private String message;
    private int maxIconHeight = ResourceHelper.getDimensionPixelSize(R.dimen.yp);
    private int maxIconWidth = ResourceHelper.getDimensionPixelSize(R.dimen.yo);
    /**
     * Runs on the main looper so callbacks can touch the view. what 1 is the auto-dismiss timeout
     * posted by setPushData and removed by animateOut and dismiss. what 2 is the fallback posted
     * by animateOut; it dismisses only when visibility is not GONE (8), so an earlier
     * animation-end dismiss is not repeated.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PushTipView.this.autoDismiss();
                    return;
                case 2:
                    int visibility = PushTipView.this.getVisibility();
                    if (visibility != 8) {
                        PushTipView.this.dismiss();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * 0 for the plain layout and 2 for the taller rich layout; addCloseButton reads it to place
     * the close button.
     */
    private int positionType;
    private String extraData = null;
    private final int singleButtonWidth = ResourceHelper.getDimensionPixelSize(R.dimen.a2o);
    private final int wideButtonWidth = ResourceHelper.getDimensionPixelSize(R.dimen.a2p);
    private final int buttonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a2q);
    private File imageFile = null;
    private final int secondaryPadding = ResourceHelper.getDimensionPixelSize(R.dimen.yi);
    private ThemeTextView textView;
    private final int textPadding = ResourceHelper.getDimensionPixelSize(R.dimen.yj);
    private String buttonText = null;
    /**
     * pushId and sourceId are passed with every reportEventWithValues call so that events match
     * the push that produced the tip.
     */
    int pushId;
    int sourceId;
    private final int buttonTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
    private final int messageTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hk);

    /**
     * Returns the count in the "ep" extra times the star drawable's intrinsic width, for example
     * ep="3" with a 20px star gives 60. It returns 0 when ep is absent or the drawable is missing.
     * A non-numeric ep throws NumberFormatException to the caller.
     */
    private int getStarsWidth(PContent node) {
        String ep = node.getExtra("ep");
        if (ep != null) {
            Drawable star = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.star);
            if (star != null) {
                return Integer.valueOf(ep).intValue() * star.getIntrinsicWidth();
            }
        }
        return 0;
    }

    /**
     * An empty message returns the current textView untouched, which can be null. The text is set
     * only when the view is first created. refresh calls resetViews beforehand, so every refresh
     * builds a new view carrying the current message.
     */
    private ThemeTextView ensureTextView(String msg, String extra) {
        if (TextUtils.isEmpty(msg)) {
            return this.textView;
        }
        if (this.textView == null) {
            // Wrap-content width with weight 1 and match-parent height, so the text takes all
            // horizontal space left by the icon and the buttons.
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-2, -1, 1.0f);
            this.textView = new ThemeTextView(getContext());
            this.textView.setGravity(16);
            this.textView.setTextSize(this.messageTextSize);
            if (DeviceUtils2.isPad()) {
                if (BrowserEngine.getInstance().getLoader().isNightMode()) {
                    this.textView.setColorKeys("msg_tips_pad_text_normal_night", "msg_tips_pad_text_pressed_night");
                } else {
                    this.textView.setColorKeys("msg_tips_pad_text_normal", "msg_tips_pad_text_pressed");
                }
            } else {
                this.textView.setColorKeys("msg_tips_text_normal", "msg_tips_text_pressed");
            }
            this.textView.setEllipsize(TextUtils.TruncateAt.END);
            this.textView.setMaxLines(2);
            this.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports event code 1 and then runs the action. Unlike the action button,
                    // this path does not dismiss the tip when handleAction returns false.
                    PushServiceClient.getInstance().reportEventWithValues(PushTipView.this.sourceId, PushTipView.this.pushId, 1, 0);
                    PushTipView.this.handleAction();
                }
            });
            this.textView.setText(msg);
            params.leftMargin = textLeftMargin;
            this.textView.setLayoutParams(params);
            addView(this.textView);
        }
        return this.textView;
    }

    /**
     * Formats the user name into the message and uses action type 5, so both the button and the
     * close button open the fast-spread list.
     */
    private void showTipWithName(String userName) {
        this.message = ResourceHelper.getString(R.string.aey, new Object[]{userName});
        this.actionType = 5;
        this.buttonText = ResourceHelper.getStringById(R.string.aez);
        showDefault(0);
        fadeIn();
    }

    /**
     * Stores the three values for handleAction type 9 to read back by index, clearing first so
     * stale values never shift positions.
     */
    private void showThreeItemTip(String slogan, String fileLength, String MD5FileName) {
        this.downloadInfo.clear();
        this.downloadInfo.add(slogan);
        this.downloadInfo.add(fileLength);
        this.downloadInfo.add(MD5FileName);
        this.message = ResourceHelper.getStringById(R.string.wp);
        this.actionType = 9;
        this.buttonText = ResourceHelper.getStringById(R.string.wo);
        showDefault(0);
        fadeIn();
    }

    /**
     * Does nothing when the list is null or empty. The description depends on the fast-spread type
     * (4, 2 or 5). For type 5, a first device id that is a web URL also changes the button text.
     * The device model is appended only when the list holds exactly one device with a non-empty
     * model: one device "X" gives the formatted text plus "－X", while two devices give the
     * formatted text alone.
     */
    private void showShareListTip(List<SpreadDeviceInfo> list) {
        if (list != null && list.size() > 0) {
            String des = ResourceHelper.getStringById(R.string.ag6);
            this.buttonText = ResourceHelper.getStringById(R.string.af3);
            int type = FastSpreadManager2.getInstance().getCurrentType();
            if (type == 4) {
                des = ResourceHelper.getStringById(R.string.ag7);
            } else if (type == 2) {
                des = ResourceHelper.getStringById(R.string.ag8);
            } else if (type == 5) {
                des = ResourceHelper.getStringById(R.string.ag9);
                if (UrlUtils.isWebUrl(list.get(0).deviceId)) {
                    this.buttonText = ResourceHelper.getStringById(R.string.af0);
                }
            }
            String device = list.get(0).deviceModel;
            if (list.size() != 1 || TextUtils.isEmpty(device)) {
                this.message = ResourceHelper.getString(R.string.af2, new Object[]{Integer.valueOf(list.size()), des});
            } else {
                this.message = ResourceHelper.getString(R.string.af2, new Object[]{Integer.valueOf(list.size()), des}) + "－" + device;
            }
            this.actionType = 5;
            showDefault(0);
            fadeIn();
        }
    }

    /**
     * The parameter is not read. The stat key combines the wifi download mode with the call switch
     * and is reported only when settings exist.
     */
    private void showSecurityTip(boolean isWifiAutoDownload) {
        this.message = ResourceHelper.getStringById(R.string.ahr);
        this.actionType = 10;
        this.buttonText = ResourceHelper.getStringById(R.string.aht);
        showDefault(0);
        fadeIn();
        if (BrowserEngine.getInstance().getSettings() != null) {
            StatManager3.getInstance().reportBehaviorOnce("AHNG110_" + SafetyConfig.getWifiDlMode() + "-" + OpenWifiManager.getCallSwitch());
        }
    }

    /**
     * Returns false only when showShareTip fails to build, or when type 16 arrives with null
     * appearance (it then dismisses). Unknown types, type 256 with incomplete data and type 1024
     * with another apk status all return true, even though the children are already removed and
     * nothing new is added.
     */
    private boolean showByType(int type, Object appearance, byte[] image) {
        boolean shown = true;
        // Old children are removed and currentType is recorded before the branch, so reshow and
        // getCurrentType see the type even if nothing ends up shown.
        removeAllViews();
        this.currentType = type;
        if (type == 1) {
            setVisibility(0);
            shown = showShareTip(image);
        } else if (type == 2) {
            setVisibility(0);
            showFirstTip();
        } else if (type == 17) {
            setVisibility(0);
            showTipWithName((String) appearance);
        } else if (type == 16) {
            if (appearance == null) {
                shown = false;
                dismiss();
            } else {
                setVisibility(0);
                showShareListTip((List) appearance);
                StatManager3.getInstance().reportBehaviorOnce("N419");
            }
        } else if (type == 8) {
            setVisibility(0);
            showRateTip();
        } else if (type == 4) {
            setVisibility(0);
            showPrivacyTip();
            FlagSettings.addFlag(128);
        } else if (type == 32) {
            setVisibility(0);
            showFlowTip();
        } else if (type == 128) {
            setVisibility(0);
            showTestTip();
        } else if (type == 256) {
            // Element 0 and element 1 must both be non-empty. Element 2 is passed through
            // unchecked and may be null. The early return comes before setVisibility, so the view
            // keeps its previous visibility.
            if (appearance == null || ((String[]) appearance)[0] == null || ((String[]) appearance)[1] == null || TextUtils.isEmpty(((String[]) appearance)[0]) || TextUtils.isEmpty(((String[]) appearance)[1])) {
                return true;
            }
            setVisibility(0);
            showThreeItemTip(((String[]) appearance)[0], ((String[]) appearance)[1], ((String[]) appearance)[2]);
            FlagSettings.addFlag(67108864);
            StatManager3.getInstance().reportBehaviorOnce("N440");
        } else if (type == 1024 && AppTreasureDownloader.getInstance().queryApkStatus(AppTreasureDownloader.TYPE_PHONE_MANAGER) == 2) {
            setVisibility(0);
            showSecurityTip(false);
        }
        return shown;
    }

    /**
     * Synchronized so that two rebuilds cannot interleave their child lists. setPositionType runs
     * first so contentHeight is current when the host params update. resetViews then drops all
     * children and their references, so every builder below creates fresh views. The icon is
     * inserted at index 0 and so stays leftmost. A rich message that parses to nothing returns
     * false before any buttons are added.
     */
    private synchronized boolean refresh(int posType, byte[] icon, boolean showRichContent) {
        setPositionType(posType);
        resetViews();
        setNormalImages("theme_pushtips_bkg", ViewBackgroundHelper.NONE);
        setIconBitmap(icon);
        if (showRichContent) {
            if (!fillRichContent(this.message)) {
                return false;
            }
        } else {
            ensureTextView(this.message, this.extraData);
        }
        addActionButton();
        addCloseButton();
        return true;
    }

    /**
     * Uses the rich, taller layout (position 2) only for click event types 6, 8, 9 and 10; any
     * other event, or none, gets plain text at position 0. The slide-in runs only when content was
     * built.
     */
    private boolean showShareTip(byte[] imageContent) {
        boolean shown;
        this.actionType = 2;
        if (this.clickEvent != null && (this.clickEvent.type == 6 || this.clickEvent.type == 8 || this.clickEvent.type == 9 || this.clickEvent.type == 10)) {
            shown = refresh(2, imageContent, true);
        } else {
            shown = refresh(0, imageContent, false);
        }
        if (shown) {
            animateIn();
        }
        return shown;
    }

    /**
     * Only position types 0 and 2 change contentHeight; any other value keeps the previous height
     * but still pushes layout params to the host.
     */
    private void setPositionType(int layoutType) {
        this.positionType = layoutType;
        if (layoutType == 0) {
            this.contentHeight = ResourceHelper.getDimensionPixelSize(R.dimen.yc);
        } else if (layoutType == 2) {
            this.contentHeight = ResourceHelper.getDimensionPixelSize(R.dimen.yd);
        }
        updateLayoutParams();
    }

    /**
     * Arrays of four bytes or fewer count as no image and hide any existing icon, as does a decode
     * failure. When either side reaches the maximum, the bitmap is scaled to maxIconWidth wide.
     * Its height is also maxIconWidth when the image is square, otherwise maxIconHeight. With
     * maxima 48x40, a 100x100 image becomes 48x48 inside 48x40 params. Smaller images keep their
     * own size.
     */
    private void setIconBitmap(byte[] bitmapBytes) {
        if (bitmapBytes == null || bitmapBytes.length <= 4) {
            if (this.iconView != null) {
                this.iconView.setVisibility(8);
            }
            return;
        }
        if (this.iconView == null) {
            this.iconView = new QBImageView2(getContext());
            addView(this.iconView, 0);
        }
        Bitmap bmp = BitmapDecoder.decodeBytes(bitmapBytes);
        if (bmp == null) {
            this.iconView.setVisibility(8);
            return;
        }
        this.iconView.setEnabled(false);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        LinearLayout.LayoutParams iconParams;
        if (w >= this.maxIconWidth || h >= this.maxIconHeight) {
            iconParams = new LinearLayout.LayoutParams(this.maxIconWidth, this.maxIconHeight);
            Bitmap resized;
            try {
                resized = Bitmap.createScaledBitmap(bmp, this.maxIconWidth, w == h ? this.maxIconWidth : this.maxIconHeight, true);
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the method returns before setting the image, the params or
                // the visibility, so the icon view keeps its earlier state.
                return;
            }
            this.iconView.setImageBitmap(resized);
        } else {
            iconParams = new LinearLayout.LayoutParams(w, h);
            this.iconView.setImageBitmap(bmp);
        }
        // 19 is Gravity.LEFT | Gravity.CENTER_VERTICAL.
        iconParams.gravity = 19;
        this.iconView.setLayoutParams(iconParams);
        this.iconView.setUseMaskForNightMode(true);
        this.iconView.setVisibility(0);
    }

    /**
     * Parse exceptions are swallowed and leave contents null, which returns false. The vertical,
     * weight-1 content column is added before that check, so it remains a child even on failure.
     * Each top-level PContentList becomes one two-line text view in the column; other top-level
     * nodes are ignored. Within a list, PContentLayout children become styled text and
     * PushStarNode children become star images.
     */
    private boolean fillRichContent(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return false;
        }
        List<PContent> contents = null;
        try {
            contents = XmlPushParser.parseXml(xml);
        } catch (Exception e) {
        }
        if (this.contentLayout == null) {
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1, -1, 1.0f);
            this.contentLayout = new SkinLinearLayout(getContext());
            this.contentLayout.setGravity(16);
            this.contentLayout.setOrientation(1);
            params.leftMargin = textLeftMargin;
            this.contentLayout.setLayoutParams(params);
            addView(this.contentLayout);
        }
        if (contents == null || contents.size() == 0) {
            return false;
        }
        if (contents != null && contents.size() > 0) {
            for (PContent pcontent : contents) {
                if (pcontent instanceof PContentList) {
                    List<PContent> list = pcontent.getChildren();
                    if (list != null) {
                        String sp = pcontent.getExtra("sp");
                        String ep = pcontent.getExtra("ep");
                        // Indentation with sp applies only when ep is absent. With ep present, the
                        // paragraph is instead shifted by the left padding from getStarsWidth. For
                        // example sp="2" prefixes two U+3000 characters to the first child's
                        // title. A non-numeric sp throws here.
                        if (sp != null && ep == null) {
                            // Indent the first line with ideographic spaces
                            int num = Integer.valueOf(sp).intValue();
                            for (int i = 0; i < num; i++) {
                                list.get(0).title = "\u3000" + list.get(0).title;
                            }
                        }
                        SpannableStringBuilder ss = new SpannableStringBuilder();
                        for (PContent item : list) {
                            if (item instanceof PContentLayout) {
                                SpannableString span = new SpannableString(((PContentLayout) item).title);
                                // The "size" extra is in dp and is converted to pixels, so
                                // size="14" becomes dpToPx(14). A missing or unparsable value
                                // falls back to PContentLayout.itemSpacing.
                                int size = PContentLayout.itemSpacing;
                                String sz = ((PContentLayout) item).getExtra("size");
                                if (sz != null) {
                                    try {
                                        size = ResourceHelper.dpToPx(Integer.valueOf(sz));
                                    } catch (Exception e2) {
                                        size = PContentLayout.itemSpacing;
                                    }
                                }
                                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers
                                // the whole title.
                                span.setSpan(new AbsoluteSizeSpan(size), 0, ((PContentLayout) item).title.length(), 33);
                                int clr = -1;
                                String color = ((PContentLayout) item).getExtra("color");
                                // The color extra is hex without '#'; "ff00ff00" becomes
                                // "#ff00ff00" and parses as opaque ARGB. A missing or invalid
                                // value uses getDefaultTextColor, which matches the pad or phone
                                // skin.
                                if (color != null) {
                                    try {
                                        clr = Color.parseColor("#" + color);
                                    } catch (Exception e3) {
                                        clr = getDefaultTextColor();
                                    }
                                } else {
                                    clr = getDefaultTextColor();
                                }
                                span.setSpan(new ForegroundColorSpan(clr), 0, ((PContentLayout) item).title.length(), 33);
                                boolean underline = false;
                                String ul = ((PContentLayout) item).getExtra("ul");
                                if (ul != null) {
                                    try {
                                        // Boolean.valueOf yields true only for "true" in any
                                        // letter case and never throws, so other text simply means
                                        // no underline.
                                        underline = Boolean.valueOf(ul);
                                    } catch (Exception e4) {
                                        underline = false;
                                    }
                                }
                                if (underline) {
                                    span.setSpan(new UnderlineSpan(), 0, ((PContentLayout) item).title.length(), 33);
                                }
                                ss.append(span);
                            } else if (item instanceof PushStarNode) {
                                // Keep leading ideographic spaces, then draw the given number of stars
                                int spaceCount = 0;
                                while (spaceCount < ((PushStarNode) item).title.length() && 12288 == ((PushStarNode) item).title.charAt(spaceCount)) {
                                    ss.append('\u3000');
                                    spaceCount++;
                                }
                                for (int starIndex = 0; starIndex < Integer.valueOf(((PushStarNode) item).title.replace("\u3000", "").trim()).intValue(); starIndex++) {
                                    Drawable d = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.star);
                                    // ImageSpan draws using the drawable's bounds, so the bounds
                                    // are set to the intrinsic size before the drawable is used.
                                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                    SpannableString span2 = new SpannableString("a");
                                    // Each star replaces a one-character placeholder. Alignment 1
                                    // is ImageSpan.ALIGN_BASELINE, and flag 17 is
                                    // Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                                    span2.setSpan(new ImageSpan(d, 1), 0, "a".length(), 17);
                                    ss.append(span2);
                                }
                            }
                        }
                        ThemeTextView tempTextView = new ThemeTextView(getContext());
                        tempTextView.setIncludeFontPadding(false);
                        // The left padding equals the width of ep stars, so an "ep" paragraph
                        // lines up past the star row of a star paragraph.
                        tempTextView.setPadding(getStarsWidth(pcontent), tempTextView.getPaddingTop(), tempTextView.getPaddingRight(), tempTextView.getPaddingBottom());
                        tempTextView.setEllipsize(TextUtils.TruncateAt.END);
                        tempTextView.setMaxLines(2);
                        tempTextView.setTextSize(this.messageTextSize);
                        tempTextView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
                        tempTextView.setText(ss.subSequence(0, ss.length()));
                        this.contentLayout.addView(tempTextView);
                    }
                }
            }
        }
        // Returns true once parsing gave a non-empty list, even if none of its nodes produced a
        // text view.
        return true;
    }

    /**
     * Plain text with no icon; the boolean result of refresh is dropped.
     */
    private void showDefault(int layoutType) {
        refresh(layoutType, null, false);
    }

    /**
     * Used only for layoutMode 7: full width and contentHeight tall, as RelativeLayout params.
     */
    private ViewGroup.LayoutParams createFullLayoutParams() {
        return new RelativeLayout.LayoutParams(-1, this.contentHeight);
    }

    /**
     * Action type 1: the button restores pages through AbnormalRecoveryManager, and the close
     * button clears its files instead.
     */
    private void showFirstTip() {
        this.message = ResourceHelper.getStringById(R.string.a5n);
        this.actionType = 1;
        this.buttonText = ResourceHelper.getStringById(R.string.a5m);
        showDefault(0);
        fadeIn();
    }

    /**
     * Action type 6 gives the wide button and no close button; its action only animates out.
     */
    private void showRateTip() {
        this.message = ResourceHelper.getStringById(R.string.a98);
        this.buttonText = ResourceHelper.getStringById(R.string.to);
        this.actionType = 6;
        showDefault(0);
        fadeIn();
    }

    // Cycles through sample tips, one per call
    private void showTestTip() {
        this.actionType = 3;
        this.buttonText = ResourceHelper.getStringById(R.string.n5);
        // The index is incremented before it is used, so successive calls show cases 1, 2, 3, 0, 1
        // and so on. Cases 1 to 3 set action type 0, so only case 0 shows an action button.
        testCaseIndex++;
        testCaseIndex %= 4;
        if (testCaseIndex == 0) {
            this.message = "设置我为默认浏览器，才有更快的上网速度哦！";
            showDefault(0);
        } else if (testCaseIndex == 1) {
            this.message = "这是消息类型的测试文字\r\n联系电话：123.\r\n%^&$^%&^^%xxxx\r\n笑嘻嘻笑嘻嘻笑嘻嘻系\r\njtajfdoahfdoafho\r\n这是内容类型为1的测试文字\r\n%^&$^%&^^%xxxx\r\n联系电话：.\r\n笑嘻嘻笑嘻嘻笑嘻嘻系\r\njtajfdoahfdoafho";
            this.extraData = "123";
            this.actionType = 0;
            showDefault(0);
        } else if (testCaseIndex == 2) {
            this.message = "<p sp=\"2\"><txt color=\"ffff0000\" size=\"14\" ul=\"true\">作者：韩寒（主编）</txt></p><p ep=\"3\"><txt>简介：14个月精心打磨，愿读者享受简单的快乐。愿读者享受简单的快乐。愿读者享受简单的快乐。愿读者享受简单的快乐。愿读者享受简单的快乐。</txt></p><p sp=\"3\"><star>4</star><txt color=\"ffff0000\">7.8分</txt></p>";
            this.actionType = 0;
            // Position 2 with rich content, so message is parsed as XML markup.
            refresh(2, null, true);
        } else if (testCaseIndex == 3) {
            this.message = "<p><txt ul=\"true\">新书推荐：《一个：很高兴见到你》</txt></p><p><txt color=\"ffff0000\" size=\"14\">作者：韩寒（主编）</txt></p><p ep=\"3\"><txt>简介：14个月精心打磨，愿读者</txt><txt color=\"ff00ffff\" size=\"16\">享受</txt><txt>阅读的</txt><txt color=\"ffff00ff\">简单</txt><txt>快乐。</txt></p><p sp=\"3\"><star>4</star><txt color=\"ffff0000\">7.8分</txt></p>";
            this.actionType = 0;
            refresh(2, null, true);
        }
        // The slide-in runs even when refresh returned false for a rich case.
        animateIn();
    }

    /**
     * Reports the N55 stat before building; the button opens the function window with button 9.
     */
    private void showPrivacyTip() {
        this.message = ResourceHelper.getStringById(R.string.a5p);
        this.actionType = 3;
        this.buttonText = ResourceHelper.getStringById(R.string.n5);
        StatManager3.getInstance().reportBehaviorOnce("N55");
        showDefault(0);
        fadeIn();
    }

    /**
     * Action type 7: the button reports N352 and opens function window 104 with ViewID 7.
     */
    private void showFlowTip() {
        this.message = ResourceHelper.getStringById(R.string.a5q);
        this.actionType = 7;
        this.buttonText = ResourceHelper.getStringById(R.string.n5);
        showDefault(0);
        fadeIn();
    }

    /**
     * Starts transparent and offset by the current height, above on a pad and below on a phone,
     * matching the top-right and bottom placement in createLayoutParams. It then slides and fades
     * in over 250 ms. Before the first layout the height is 0, so only the fade is visible.
     */
    private void animateIn() {
        final PushTipView view = this;
        ViewAlphaHelper.setAlpha(view, 0.0f);
        if (DeviceUtils2.isPad()) {
            ViewAlphaHelper.setTranslationY(view, (float) (0 - getHeight()));
        } else {
            ViewAlphaHelper.setTranslationY(view, (float) getHeight());
        }
        ViewPropertyAnimatorWrapper.animate(view).alpha(1.0f).translationY(0.0f).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Only the alpha animates, over 250 ms; the position does not change.
     */
    private void fadeIn() {
        final PushTipView view = this;
        ViewAlphaHelper.setAlpha(view, 0.0f);
        ViewPropertyAnimatorWrapper.animate(view).alpha(1.0f).setDuration(250).start();
    }

    /**
     * Only action type 6 (rating) gets the wide width.
     */
    private int getButtonWidth() {
        return this.actionType == 6 ? this.wideButtonWidth : this.singleButtonWidth;
    }

    private void addActionButton() {
        // The XOR with true negates isEmpty, so a button is built only with non-empty text and a
        // non-zero action type.
        if ((TextUtils.isEmpty(this.buttonText) ^ true) && this.actionType != 0) {
            int buttonWidth = getButtonWidth();
            this.actionButton = new StyledButton(getContext(), 1, true);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, this.buttonHeight);
            buttonParams.gravity = 16;
            this.actionButton.setLayoutParams(buttonParams);
            this.actionButton.setText(this.buttonText);
            this.actionButton.setTextSize(this.buttonTextSize);
            addView(this.actionButton);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When handleAction returns false (types 9, 10 and unknown types), the
                    // listener dismisses the tip itself. Event code 2 is reported afterwards in
                    // every case.
                    if (!PushTipView.this.handleAction()) {
                        PushTipView.this.dismiss();
                    }
                    PushServiceClient.getInstance().reportEventWithValues(PushTipView.this.sourceId, PushTipView.this.pushId, 2, 0);
                }
            });
        } else if (this.actionButton != null) {
            this.actionButton.setVisibility(8);
        }
    }

    /**
     * No close button is added for action type 6. On a phone, position 2 puts it top-right
     * (gravity 53) with top and right margins. Every other case centers it (17) with margins on
     * both sides. Every click ends with animateOut, after the action-specific step.
     */
    private void addCloseButton() {
        if (this.actionType != 6) {
            this.closeButton = new QBImageView2(getContext());
            android.widget.LinearLayout.LayoutParams closeParams = new android.widget.LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new android.widget.LinearLayout.LayoutParams(-2, -2));
            if (this.positionType != 2 || DeviceUtils2.isPad()) {
                closeParams.gravity = 17;
                closeParams.rightMargin = this.closeSideMargin;
                closeParams.leftMargin = this.closeSideMargin;
            } else {
                closeParams.gravity = 53;
                closeParams.topMargin = this.closeTopMargin;
                closeParams.rightMargin = this.closeSideMargin;
            }
            this.closeButton.setLayoutParams(closeParams);
            this.closeButton.setImageNormalPressIds("theme_pushtips_btn_close", ViewBackgroundHelper.NONE, "theme_pushtips_btn_close_press", ViewBackgroundHelper.NONE);
            this.closeButton.setUseMaskForNightMode(true);
            addView(this.closeButton);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PushTipView.this.actionType == 1) {
                        AbnormalRecoveryManager.getInstance().clearFiles(false);
                        StatManager3.getInstance().reportBehaviorOnce("H130");
                        StatManager3.getInstance().setServiceEnabled(false);
                    } else if (PushTipView.this.actionType == 2) {
                        // These two literal action URLs cancel work instead of dispatching the
                        // push click: the first pauses all plugin-manager tasks, the second
                        // cancels the first pending Weiyun upload, and only when one is pending.
                        if ("downoad_resume_push_msg".equals(PushTipView.this.actionUrl)) {
                            BrowserEngine.getInstance().getPluginManager().pauseAllTasks();
                        } else if ("qb://filesystem/collectfile?continueinterrupted".equals(PushTipView.this.actionUrl)) {
                            if (WeiyunManager.getInstance().hasPendingUploads()) {
                                WeiyunManager.getInstance().cancelFirst();
                            }
                        } else {
                            // Any other type-2 URL dispatches the stored click event and reports
                            // event code 4 with value 1, but only when sourceId is non-zero.
                            if (PushTipView.this.clickEvent != null) {
                                PushActions.dispatchPushClick(PushTipView.this.clickEvent);
                            }
                            if (PushTipView.this.sourceId != 0) {
                                PushServiceClient.getInstance().reportEventWithValues(PushTipView.this.sourceId, PushTipView.this.pushId, 4, 1);
                            }
                        }
                    } else if (PushTipView.this.actionType != 4 && PushTipView.this.actionType == 5) {
                        int type = FastSpreadManager2.getInstance().openCurrentAndRefresh();
                        PushServiceClient.getInstance().reportShareMessage(type);
                        StatManager3.getInstance().reportBehaviorOnce("N179");
                    }
                    PushTipView.this.animateOut();
                }
            });
        }
    }

    /**
     * On a pad the color follows night mode. Phones always use the normal tips color. Rich spans
     * keep whatever color this returned when they were built.
     */
    private int getDefaultTextColor() {
        int color = ResourceHelper.getColor(com.tencent.mtt.R.color.msg_tips_text_normal);
        if (DeviceUtils2.isPad()) {
            return BrowserEngine.getInstance().getLoader().isNightMode() ? ResourceHelper.getColor(com.tencent.mtt.R.color.msg_tips_pad_text_normal_night) : ResourceHelper.getColor(com.tencent.mtt.R.color.msg_tips_pad_text_normal);
        }
        return color;
    }

    /**
     * Clears the child references along with the children, so later builders and switchSkin never
     * touch detached views.
     */
    private void resetViews() {
        removeAllViews();
        this.textView = null;
        this.contentLayout = null;
        this.iconView = null;
        this.closeButton = null;
        this.actionButton = null;
    }

    /**
     * hide and show only toggle visibility; the view stays attached to the host content.
     */
    private void hide() {
        setVisibility(8);
    }

    private void show() {
        setVisibility(0);
    }

    /**
     * Same as showWithBytes with no image, including the optional tab binding.
     */
    public void showTip(int type) {
        showWithBytes(type, null);
    }

    /**
     * Goes straight to showByType, so the tab binding in showWithBytes is skipped; this is the
     * path that carries appearance data for types 16, 17 and 256.
     */
    public void showWithData(int type, Object appearance) {
        showByType(type, appearance, null);
    }

    /**
     * With bit 1 of flags set, the current tab's id is recorded and this view registers as a tab
     * listener before showing, so later page callbacks hide, show or dismiss it. If there is no
     * tab manager or current tab, tabId keeps its old value.
     */
    public boolean showWithBytes(int type, byte[] image) {
        if ((this.flags & 1) != 0) {
            TabManager tabManager = BrowserEngine.getInstance().getTabManager();
            if (tabManager != null) {
                BrowserTab id = tabManager.getCurrentTab();
                if (id != null) {
                    this.tabId = id.getTabId();
                    tabManager.addTabListener(this);
                }
            }
        }
        return showByType(type, null, image);
    }

    /**
     * Passes 0 for ignoreSSLWarning and otherwise behaves like the full overload.
     */
    public void setPushData(int msgId, int operationId, String message2, String url, String buttonText2, int flags2, int timeoutSec, byte iconId, int layoutMode2) {
        setPushData(msgId, operationId, message2, url, buttonText2, flags2, timeoutSec, iconId, 0, layoutMode2);
    }

    /**
     * The nickname placeholder in the message is replaced first. iconId becomes flags. Only flags2
     * equal to 0 schedules the auto-dismiss, capped at 300 seconds: a timeout of 600 becomes 300,
     * posted as 300000 ms. Any other flags2 value leaves the tip up until it is closed.
     */
    public void setPushData(int msgId, int operationId, String message2, String url, String buttonText2, int flags2, int timeoutSec, byte iconId, int ignoreSSLWarning, int layoutMode2) {
        this.pushId = msgId;
        this.sourceId = operationId;
        this.message = NotificationFactory.replaceNickName(message2);
        this.actionUrl = url;
        this.buttonText = buttonText2;
        this.flags = iconId;
        if (flags2 == 0) {
            if (timeoutSec > 300) {
                timeoutSec = 300;
            }
            this.handler.sendEmptyMessageDelayed(1, (long) (timeoutSec * 1000));
        }
        this.layoutMode = layoutMode2;
    }

    public void setClickEvent(ClickEvent event) {
        this.clickEvent = event;
    }

    /**
     * Starts horizontal and registers with the skin listener holder when one exists, which lets
     * switchSkin reach this view.
     */
    public PushTipView(Context context) {
        super(context);
        lockTouch();
        setOrientation(0);
        SkinListenerManager lm = BrowserEngine.getInstance().getPluginFactoryHolder();
        if (lm != null) {
            lm.addListener(this);
        }
    }

    /**
     * 0 until showWithBytes binds a tab; the page callbacks compare against it.
     */
    private int tabId = 0;

    @Override
    public void onPageAttached(BrowserTab tab) {
        if (tab != null && tab.getTabId() == this.tabId) {
            dismiss();
        }
    }

    @Override
    public void onPageSwitched(BrowserTab tab, boolean add) {
        if (tab != null && tab.getTabId() != this.tabId) {
            hide();
        }
    }

    public int getCurrentType() {
        return this.currentType;
    }

    @Override
    public void onPageDetached(BrowserTab tab) {
        if (tab != null) {
            if (tab.getTabId() == this.tabId) {
                show();
            } else {
                hide();
            }
        }
    }

    /**
     * Does nothing while detached, or while visible with an unfinished view Animation, so a
     * running transition is not cut short. Layout mode 7 is never pushed to the host here.
     */
    public void updateLayoutParams() {
        if (getParent() != null) {
            if (getVisibility() == 0) {
                Animation ani = getAnimation();
                if (ani != null && ani.hasStarted() && !ani.hasEnded()) {
                    return;
                }
            }
            if (this.layoutMode != 7) {
                ViewGroup.LayoutParams params = createLayoutParams();
                BrowserEngine.getInstance().updateContentView(this, params);
            }
        }
    }

    /**
     * On a pad the tip has a fixed width at the top-right (gravity 53) with a right margin. Its
     * top margin is 0 when the address bar top is non-zero, otherwise the bar's top offset. On a
     * phone it spans the width at the bottom (gravity 80) and is raised by the menu bar's height
     * while that bar is showing.
     */
    public ViewGroup.LayoutParams createLayoutParams() {
        if (this.layoutMode == 7) {
            return createFullLayoutParams();
        }
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(-1, this.contentHeight);
        if (DeviceUtils2.isPad()) {
            fp.width = ResourceHelper.getDimensionPixelSize(R.dimen.yt);
            fp.gravity = 53;
            fp.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.yu);
            if (AddressBarController.getInstance().getAddressBarTop() != 0) {
                fp.topMargin = 0;
            } else {
                fp.topMargin = AddressBarController.getInstance().getTopOffset();
            }
        } else {
            fp.gravity = 80;
            BrowserToolbar menuBar = BrowserEngine.getInstance().getMenuPage();
            if (menuBar != null && menuBar.isShowing()) {
                fp.bottomMargin = menuBar.getHeight();
            }
        }
        return fp;
    }

    /**
     * Turns the current icon back into bytes so the rebuilt tip keeps it, which assumes the icon
     * drawable is a BitmapDrawable. Type 16 is rebuilt with the current fast-spread list, because
     * it needs appearance data. Other types go through showWithBytes, which may bind the tab
     * again.
     */
    public void reshow() {
        byte[] imageBytes = null;
        if (this.iconView != null && this.iconView.getDrawable() != null) {
            imageBytes = BitmapUtils.Bitmap2Bytes(((BitmapDrawable) this.iconView.getDrawable()).getBitmap());
        }
        if (this.currentType == 16) {
            showByType(this.currentType, FastSpreadManager2.getInstance().getCurrentList(), imageBytes);
        } else {
            showWithBytes(this.currentType, imageBytes);
        }
    }

    /**
     * Returns true when the action has already hidden the view through dismiss or animateOut.
     * Types 9 and 10 and unknown types return false, so the action-button listener dismisses. The
     * text-view click path ignores the result.
     */
    boolean handleAction() {
        if (this.actionType == 1) {
            dismiss();
            AbnormalRecoveryManager.getInstance().restorePagesAsync();
            StatManager3.getInstance().reportBehaviorOnce("H131");
            StatManager3.getInstance().setServiceEnabled(false);
            return true;
        } else if (this.actionType == 2) {
            PushActions.handleClick(this.clickEvent, this.actionUrl);
            animateOut();
            return true;
        } else if (this.actionType == 3) {
            animateOut();
            Bundle args = new Bundle();
            args.putInt("ViewID", 1);
            args.putInt("button", 9);
            FunctionWindowManager.getInstance().openFunctionWindow(104, args);
            StatManager3.getInstance().reportBehaviorOnce("N56");
            return true;
        } else if (this.actionType == 6) {
            animateOut();
            return true;
        } else if (this.actionType == 5) {
            List<SpreadDeviceInfo> list = FastSpreadManager2.getInstance().getCurrentList();
            if (list != null) {
                // Opens the current list by its type, then opens and refreshes the current entry,
                // and reports the type returned by that second call.
                FastSpreadManager2.getInstance().openByType(list, FastSpreadManager2.getInstance().getCurrentType());
                int type = FastSpreadManager2.getInstance().openCurrentAndRefresh();
                PushServiceClient.getInstance().reportShareMessage(type);
            }
            animateOut();
            StatManager3.getInstance().reportBehaviorOnce("N420");
            return true;
        } else {
            if (this.actionType == 4) {
                animateOut();
                Bundle args2 = new Bundle();
                args2.putInt("ViewID", 1);
                args2.putInt("showSecondView", 13);
                args2.putBoolean("needAnimation", false);
                FunctionWindowManager.getInstance().openFunctionWindow(104, args2);
                return true;
            } else if (this.actionType == 7) {
                StatManager3.getInstance().reportBehaviorOnce("N352");
                animateOut();
                Bundle args3 = new Bundle();
                args3.putInt("ViewID", 7);
                args3.putInt("button", 4);
                FunctionWindowManager.getInstance().openFunctionWindow(104, args3);
                return true;
            } else {
                if (this.actionType == 9) {
                    dismiss();
                    String slogan = null;
                    long fileSize = 0;
                    String name = null;
                    // Reads indices 0 to 2 only when the list is non-empty, relying on
                    // showThreeItemTip having stored all three. Index 1 must parse as a long,
                    // otherwise Long.parseLong throws.
                    if (this.downloadInfo.size() > 0) {
                        if (this.downloadInfo.get(0) != null) {
                            slogan = this.downloadInfo.get(0).toString();
                        }
                        if (!(this.downloadInfo.get(1) == null || this.downloadInfo.get(1).toString() == null)) {
                            fileSize = Long.parseLong(this.downloadInfo.get(1).toString());
                        }
                        if (this.downloadInfo.get(2) != null) {
                            name = this.downloadInfo.get(2).toString();
                        }
                    }
                    DownloadManager2 taskHolder = BrowserEngine.getInstance().getPluginManager();
                    // An existing task found by the slogan is re-added with flag true, and a new
                    // wifi-only, resumable, splittable task is still added afterwards.
                    DownloadTask2 task2 = taskHolder.loadTaskByFileName(slogan);
                    if (task2 != null) {
                        taskHolder.addTask(task2.getTask(), true);
                    }
                    DownloadTask task = new DownloadTask();
                    task.url = slogan;
                    task.redirectUrl = name;
                    task.fileSize = fileSize;
                    task.contentType = BrowserFileHelper.getDownloadBaseDir().getPath();
                    task.canSplit = true;
                    task.canResume = true;
                    task.wifiOnly = true;
                    taskHolder.addTask(task);
                    StatManager3.getInstance().reportBehaviorOnce("N441");
                } else if (this.actionType == 10) {
                    byte apkStatus = AppTreasureDownloader.getInstance().queryApkStatus(AppTreasureDownloader.TYPE_PHONE_MANAGER);
                    if (BrowserEngine.getInstance().getSettings() != null) {
                        StatManager3.getInstance().reportBehaviorOnce("AHNG111_" + SafetyConfig.getWifiDlMode() + "-" + OpenWifiManager.getCallSwitch());
                    }
                    if (apkStatus == 2) {
                        AppTreasureDownloader.getInstance().openDownloadedApk(AppTreasureDownloader.TYPE_PHONE_MANAGER);
                    }
                }
                return false;
            }
        }
    }

    /**
     * Removes the timeout first so autoDismiss cannot run during the exit. It resets alpha and
     * translation, then fades out while sliding the same way animateIn came in. When the animation
     * ends, the listener removes the fallback message and dismisses.
     */
    public void animateOut() {
        final PushTipView view = this;
        this.handler.removeMessages(1);
        ViewAlphaHelper.setAlpha(view, 1.0f);
        ViewAlphaHelper.setTranslationY(view, 0.0f);
        ViewPropertyAnimatorWrapper.animate(view).alpha(0.0f).translationY((float) (DeviceUtils2.isPad() ? 0 - getHeight() : getHeight())).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationCancel(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationEnd(PropertyAnimator animator) {
                PushTipView.this.handler.removeMessages(2);
                PushTipView.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animator) {
            }
        }).start();
        // Fallback in case the animation end callback never arrives
        this.handler.sendEmptyMessageDelayed(2, 260);
    }

    /**
     * Clears buttonText, so a later show without new text gets no action button. It also
     * unregisters the tab listener and refreshes tab state, which assumes a tab manager exists.
     */
    public void dismiss() {
        this.handler.removeMessages(1);
        setVisibility(8);
        BrowserEngine.getInstance().removeContentView(this);
        this.buttonText = null;
        TabManager tabManager = BrowserEngine.getInstance().getTabManager();
        tabManager.removeTabListener(this);
        tabManager.refreshState();
    }

    /**
     * Reports event -1 with value 2 only when the tip is visible, then animates out in every case.
     */
    void autoDismiss() {
        if (getVisibility() == 0) {
            PushServiceClient.getInstance().reportEventWithValues(this.sourceId, this.pushId, -1, 2);
        }
        animateOut();
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        if (this.closeButton != null) {
            this.closeButton.setImageNormalPressIds("theme_pushtips_btn_close", ViewBackgroundHelper.NONE, "theme_pushtips_btn_close_press", ViewBackgroundHelper.NONE);
        }
        if (this.textView != null) {
            if (DeviceUtils2.isPad()) {
                if (BrowserEngine.getInstance().getLoader().isNightMode()) {
                    this.textView.setColorKeys("msg_tips_pad_text_normal_night", "msg_tips_pad_text_pressed_night");
                } else {
                    this.textView.setColorKeys("msg_tips_pad_text_normal", "msg_tips_pad_text_pressed");
                }
            } else {
                this.textView.setColorKeys("msg_tips_text_normal", "msg_tips_text_pressed");
            }
        }
    }

    @Override
    public void release() {
        switchSkin();
    }
}

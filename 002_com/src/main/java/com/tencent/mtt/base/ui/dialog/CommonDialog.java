/*
 * Builds a themed modal dialog in code. initDialog assembles a root frame that holds a vertical
 * ContentContainer: an optional title, a weighted ScrollView around contentLayout, and an optional
 * bottom bar of up to three StyledButtons. The add and create helpers append rows, text, an input
 * box or a progress bar to contentLayout, and the setters change fields or views that show() and
 * the layout pass read later. Button clicks go through onClick, which calls the registered
 * listener and then dismisses unless autoDismiss was cleared. backMode picks how onKeyDown and
 * onKeyUp handle the back key, and show() sizes the window from the screen, widthRatio and the
 * stored heights.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.NightMaskProgressView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class CommonDialog extends BaseDialog implements View.OnClickListener {

  public ThemeTextView titleView;
  public SkinLinearLayout contentLayout;
  /**
   * Vertical column inside rootLayout. It holds, in order, an optional top view, the title, the
   * scroll view and the button bar.
   */
  protected ContentContainer contentContainer;
  public View topView;
  boolean forceFullWidth = false;
  public StyledButton leftButton;
  public StyledButton rightButton;
  public StyledButton thirdButton;
  protected View.OnClickListener clickListener;
  public SkinLinearLayout buttonLayout;
  SearchInputView inputBox;
  public SearchInputView lastInputBox;
  View customView;
  BackListener backListener;
  /**
   * Read once at construction from the theme resources.
   */
  int nightMaskColor = ResourceHelper.getColor(com.tencent.mtt.R.color.light_app_night_mask);
  /**
   * Both heights are set in initDialog from heightRatio and the screen sides, and can be replaced
   * through setMaxHeights. applyHeightLimit copies one of them into rootLayout's height.
   */
  public int landscapeHeight = 0;
  public int portraitHeight = 0;
  /**
   * Only read inside initDialog, so it takes effect only before construction finishes. A later
   * setHeightRatio does not recompute portraitHeight or landscapeHeight.
   */
  public float heightRatio = 0.85f;
  /**
   * Overwritten by the ContentContainer constructor and read in show() to set the window width.
   */
  public float widthRatio = 0.84f;
  public int sideMargin = 0;
  public int spacing = 0;
  /**
   * Shared by addContentText and addColoredText. addCenteredText changes it for every later text
   * row, not just its own.
   */
  boolean centerText = true;
  /**
   * Reset to true after every onClick, so clearing it suppresses only the next click's dismissal.
   */
  public boolean autoDismiss = true;
  boolean showDivider = false;
  boolean backKeyEnabled = true;
  /**
   * With 1, back is handled on key down; with 2, on key up. Any other value leaves only the plain
   * dismiss-on-release path.
   */
  int backMode = 2;
  boolean dismissOnBack = false;
  int mode = -1;
  boolean paddedContent = true;
  boolean dismissOnOutside = false;
  boolean fitContent = false;
  public ScrollView scrollView;
  private QBFrameLayout rootLayout;
  /**
   * Set on back key down and consumed on back key up, so a release without a matching press does
   * not dismiss in that path.
   */
  private boolean backPressed = false;
  private boolean fullscreenFlag = false;
  /**
   * Recorded only by the four-string constructor. Otherwise it starts at 0, so the first onRelease
   * finds a mismatch and reapplies the height limit.
   */
  private int orientation;

  /**
   * indexThird is passed through as the third button's style code. This constructor does not
   * record the orientation.
   */
  public CommonDialog(Context context, String title, String textLeft, int textLeftStyle,
      String textRight, int textRightStyle, String textThird, int indexThird,
      HeaderStyle headerStyle, boolean setOld, byte myBgColor, int titleMinHeight) {
    super(context, R.style.o);
    initDialog(title, textLeft, textLeftStyle, textRight, textRightStyle,
        textThird, indexThird, headerStyle, setOld, myBgColor, titleMinHeight);
  }

  public CommonDialog(Context context, String title, String textLeft, String textRight) {
    super(context, R.style.o);
    // Captured before initDialog so that onRelease can later detect a rotation.
    orientation = getContext().getResources().getConfiguration().orientation;
    // Both buttons use the default grey style and there is no third button. setOld is true, so the
    // alternate IME focus flag is cleared.
    initDialog(title, textLeft, ButtonType.DEFAULT, textRight, ButtonType.DEFAULT, null, 0,
        HeaderStyle.WHITE_WITHOUT_HEADER, true, (byte) 101, -1);
  }

  /**
   * portraitHeight comes from the short screen side and landscapeHeight from the long side. In
   * landscape the short side is vertical, so that value is the one used. This only changes the
   * layout params; the next layout pass applies it.
   */
  private void applyHeightLimit() {
    if (BrowserEngine.getInstance().isLandscape()) {
      rootLayout.getLayoutParams().height = portraitHeight;
    } else {
      rootLayout.getLayoutParams().height = landscapeHeight;
    }
  }

  public QBImageTextView addButton(String text, View.OnClickListener listener) {
    // An index of -1 means append at the end of contentLayout.
    return addButtonAt(text, listener, -1);
  }

  /**
   * Produces a full-width row of fixed height with a transparent background and a themed pressed
   * state. The listener is set on the row directly and does not pass through onClick, so these
   * rows never auto-dismiss.
   */
  public QBImageTextView addButtonAt(String text, View.OnClickListener listener, int index) {
    QBImageTextView b = new QBImageTextView(getContext());
    b.setOnClickListener(listener);
    b.setOnClickListener(listener);
    b.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, "transparent",
        ViewBackgroundHelper.NONE, "theme_dialog_btn_pressed");

    b.setText(text);
    b.setTextId("uifw_theme_common_color_a2");
    b.setLayoutParams(new LinearLayout.LayoutParams(-1, ResourceHelper
        .getDimensionPixelOffset(R.dimen.ic)));
    b.setFocusable(true);

    // Any other index is passed to ViewGroup.addView. An index past the child count throws there.
    if (index == -1) {
      addToContent(b);
    } else {
      addContentView(b, index);
    }

    return b;
  }

  public QBImageTextView addIconButton(String text, View.OnClickListener listener, Bitmap icon) {
    return addIconButtonAt(text, listener, icon, -1);
  }

  public QBImageTextView addIconButtonAt(String text, View.OnClickListener listener, Bitmap icon,
      int index) {
    // A null icon falls back to a plain text button. With an icon, the row holds the listener and
    // pressed background, and the returned QBImageTextView is only the text inside it.
    if (icon != null) {
      // Width matches the parent and height is fixed.
      SkinLinearLayout container = new SkinLinearLayout(getContext());
      container.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper
          .getDimensionPixelOffset(R.dimen.ib)));
      container.setOnClickListener(listener);
      container.setBackgroundNormalPressIds(
          ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
          "theme_dialog_btn_pressed");

      int padding = ResourceHelper.getDimensionPixelOffset(R.dimen.i9);
      QBImageTextView b = new QBImageTextView(getContext());
      b.setText(text);
      b.setTextId("uifw_theme_common_color_a2");
      b.setPadding(padding, 0, 0, 0);
      // The text fills the row and the icon, added after it, sits at the right end with a matching
      // right margin.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
      b.setLayoutParams(params);
      container.addView(b);

      QBImageView2 iconView = new QBImageView2(getContext());
      params = new LinearLayout.LayoutParams(-2, -1);
      params.rightMargin = padding;
      iconView.setLayoutParams(params);
      iconView.setImageBitmap(icon);
      container.addView(iconView);
      container.setFocusable(true);

      if (index == -1) {
        addToContent(container);
      } else {
        addContentView(container, index);
      }

      return b;
    } else {
      return addButtonAt(text, listener, index);
    }
  }

  /**
   * Returns null and adds nothing when contentLayout is null. When there is no title, the size
   * argument is ignored and a fixed dimension is used instead.
   */
  public ThemeTextView addContentText(String text, int color, int size) {
    ThemeTextView tv = null;
    if (contentLayout != null) {
      tv = new ThemeTextView(getContext());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      params.leftMargin = sideMargin;
      params.rightMargin = sideMargin;
      tv.setLayoutParams(params);
      tv.setTextColor(color);
      if (titleView == null)
        tv.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hp));
      else
        tv.setTextSize(size);
      if (centerText) {
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
      } else {
        tv.setGravity(Gravity.LEFT);
      }
      tv.setText(text);
      addToContent(tv);
    }
    return tv;
  }

  /**
   * Adds the text with the theme content colour and a fixed size. The centered flag stays set for
   * later rows.
   */
  public ThemeTextView addCenteredText(String text, boolean centered) {
    this.centerText = centered;
    return addContentText(text,
        ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_content_text),
        ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
  }

  public void setHeightRatio(float ratio) {
    heightRatio = ratio;
  }

  public void setMode(int m) {
    mode = m;
  }

  /**
   * x styles the left button and y the right one. A missing button is skipped.
   */
  public void setButtonSizes(int x, int y) {
    setButtonTextSize(leftButton, x);
    setButtonTextSize(rightButton, y);
  }

  /** Styles the left and right buttons, where there are such buttons, with ButtonType codes. */
  public void setButtonTypes(int leftStyle, int rightStyle) {
    if (leftButton != null) {
      styleButton(leftStyle, leftButton);
    }
    if (rightButton != null) {
      styleButton(rightStyle, rightButton);
    }
  }

  /**
   * Any code other than RED or GREEN, including DEFAULT, gets the grey look. The shadow is turned
   * off in night mode.
   */
  public void styleButton(int colorizeStyle, StyledButton b) {
    b.setShadowEnabled(!BrowserEngine.getInstance().getLoader().isNightMode());

    int length = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_btn_left_text_shadow);
    int length2 = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_btn_right_text_shadow);

    // Red and green use light text and the left-button shadow colour with a vertical offset of -1.
    // Grey uses dark text and the right-button shadow colour with an offset of +1.
    if (colorizeStyle == ButtonType.RED) {// red
      b.setBackgroundNormalPressIds("theme_dialog_btn_red_bkg_normal", ViewBackgroundHelper.NONE,
          "theme_common_btn_pressed_mask", ViewBackgroundHelper.NONE);
      b.setTextColorKey("theme_btn_light_text_normal");
      b.setShadow(0.5f, 0f, -1, length);
    } else if (colorizeStyle == ButtonType.GREEN) {// green
      b.setBackgroundNormalPressIds("theme_dialog_btn_green_bkg_normal", ViewBackgroundHelper.NONE,
          "theme_common_btn_pressed_mask", ViewBackgroundHelper.NONE);
      b.setTextColorKey("theme_btn_light_text_normal");
      b.setShadow(0.5f, 0f, -1, length);
    } else { // grey
      b.setBackgroundNormalPressIds("theme_dialog_btn_grey_bkg_normal", ViewBackgroundHelper.NONE,
          "theme_common_btn_pressed_mask", ViewBackgroundHelper.NONE);
      b.setTextColorKey("theme_btn_dark_text_normal");
      b.setShadow(0.5f, 0f, 1, length2);
    }
  }

  public void setContentBackground(Drawable drawable) {
    // Sets the background of the whole column, title and buttons included, not only contentLayout.
    contentContainer.setBackgroundImage(drawable);
  }

  /**
   * A null listener still routes clicks to onClick, so buttons dismiss the dialog without calling
   * anything else. initDialog relies on this.
   */
  public void setClickListener(View.OnClickListener listener) {
    this.clickListener = listener;
    // buttons route through onClick so that the dialog can dismiss itself
    if (leftButton != null) {
      leftButton.setOnClickListener(this);
    }
    if (rightButton != null) {
      rightButton.setOnClickListener(this);
    }
    if (thirdButton != null) {
      thirdButton.setOnClickListener(this);
    }
  }

  /**
   * Index 0 places the view above the title. A null view is ignored.
   */
  public void setTopView(View v) {
    if (v != null) {
      topView = v;
      contentContainer.addView(topView, 0);
    }
  }

  public void addContentView(View view, int index) {
    if (contentLayout != null) {
      contentLayout.addView(view, index);
    }
  }

  public void setBackListener(BackListener listener) {
    this.backListener = listener;
  }

  /**
   * Changes the button's style code through setStyle. The text size is always reset to a fixed
   * dimension, whatever value was passed in.
   */
  public void setButtonTextSize(StyledButton button, int size) {
    if (button != null) {
      button.setStyle(size);
      button.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hp));
    }
  }

  public void updateTitle(CharSequence title) {
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  /**
   * Builds a second bar and appends it below whatever the container already holds, then reassigns
   * buttonLayout, leftButton and rightButton. These buttons have no click handler until
   * setClickListener is called again.
   */
  public void addButtons(String left, String right) {
    if (!TextUtils.isEmpty(left) || !TextUtils.isEmpty(right)) {
      buttonLayout = new SkinLinearLayout(getContext());
      buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          ResourceHelper.getDimensionPixelOffset(R.dimen.ii));
      buttonLayout.setLayoutParams(params);
      contentContainer.addView(buttonLayout);

      if (!TextUtils.isEmpty(left)) {
        if (!TextUtils.isEmpty(right)) {
          // The divider goes in first, then the left button, then the right button at index 0,
          // which gives the order right, divider, left.
          buttonLayout.addView(createDivider());
        }
        leftButton = createButton(left, ButtonType.DEFAULT,
            ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        leftButton.setId(100);
        buttonLayout.addView(leftButton);
      }
      if (!TextUtils.isEmpty(right)) {
        rightButton = createButton(right, ButtonType.DEFAULT,
            ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        rightButton.setId(101);
        buttonLayout.addView(rightButton, 0);
      }
    }
  }

  protected void initDialog(String title, String textLeft, int textLeftStyle,
      String textRight, int textRightStyle, String textThird,
      int textThirdStyle, HeaderStyle headerStyle, boolean setOld, byte myBgColor, int titleMinHeight) {
    // Requested before setContentView, which is the order Android needs for window features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window w = getWindow();
    w.setWindowAnimations(0);

    // Clearing FLAG_ALT_FOCUSABLE_IM lets a focusable dialog window take the input method. Setting
    // it keeps the keyboard tied to the window behind.
    if (setOld) {
      w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    } else {
      w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    setDimBackground();
    // Touch-outside and cancel are both disabled, so the back key reaches only the onKeyDown and
    // onKeyUp logic below.
    this.setCanceledOnTouchOutside(false);
    this.setCancelable(false);
    // Replaces the zero animation set three lines earlier with the themed dialog animation.
    setWindowAnimation(true);
    contentContainer = new ContentContainer(getContext(), this);

    contentContainer.setFocusable(false);
    FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    frameparams.gravity = Gravity.CENTER_VERTICAL;
    contentContainer.setLayoutParams(frameparams);
    contentContainer.setBackgroundImage(ResourceHelper
        .getDrawableByName("common_dialog_background"));

    rootLayout = new QBFrameLayout(getContext());
    rootLayout.addView(contentContainer);

    // Example: a 1080x1920 screen with heightRatio 0.85 gives portraitHeight 918 and
    // landscapeHeight 1632.
    int shortPixelLength = Math.min(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine
        .getInstance().getScreenHeight());
    int longPixelLength = Math.max(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine
        .getInstance().getScreenHeight());

    portraitHeight = (int) (shortPixelLength * heightRatio);
    landscapeHeight = (int) (longPixelLength * heightRatio);

    sideMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.k4);

    // rootLayout becomes the window content first. The title, scroll area and buttons are added to
    // contentContainer afterwards.
    setContentView(rootLayout);

    // With a null or empty title there is no titleView, and every title setter below does nothing.
    if (!TextUtils.isEmpty(title)) {
      titleView = new ThemeTextView(getContext());
      titleView.setFocusable(false);
      titleView.setMinimumHeight(titleMinHeight);
      titleView.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.k3),
          ResourceHelper.getDimensionPixelOffset(R.dimen.hz),
          ResourceHelper.getDimensionPixelSize(R.dimen.k3), 0);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      titleView.setLayoutParams(params);
      titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
      titleView.setText(title);
      titleView.setTextColorKey("theme_dialog_title_text");
      titleView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hn));

      contentContainer.addView(titleView);
    }

    contentLayout = new SkinLinearLayout(getContext());
    contentLayout.setFocusable(false);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    contentLayout.setLayoutParams(params);
    LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
    try {
      // The inflated layout depends on the current night mode. The mode is chosen only here, so
      // switching modes later does not swap the scroll view.
      if (BrowserEngine.getInstance().getLoader().isNightMode()) {// 夜间模式
        scrollView = (ScrollView) layoutInflater.inflate(R.layout.f, null);
      } else {
        scrollView = (ScrollView) layoutInflater.inflate(R.layout.e, null);
      }

    } catch (Exception e) {
      scrollView = new ScrollView(this.getContext()) {

        @Override
        public void setOverScrollMode(int mode) {
          try {
            super.setOverScrollMode(mode);
          } catch (Exception e) {
          } catch (Error e) {
          }
        }
      };

    } catch (Error e) {
      scrollView = new ScrollView(this.getContext()) {

        @Override
        public void setOverScrollMode(int mode) {
          try {
            super.setOverScrollMode(mode);
          } catch (Exception e) {
          } catch (Error e) {
          }
        }
      };
    }
    // The minimum height is larger when a title exists, so the scroll area keeps some height even
    // with no content.
    scrollView.setMinimumHeight(titleView != null ? ResourceHelper
        .getDimensionPixelOffset(R.dimen.j6) : ResourceHelper
        .getDimensionPixelOffset(R.dimen.j3));

    scrollView.setFocusable(false);
    // Weight 1 lets the scroll area take the vertical space left between the title and the button
    // bar.
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT, 1f);
    scrollView.setLayoutParams(params2);
    scrollView.addView(contentLayout);
    contentContainer.addView(scrollView);

    // The bar exists only when at least one of the three button labels is non-empty.
    if (!TextUtils.isEmpty(textLeft) || !TextUtils.isEmpty(textRight)
        || !TextUtils.isEmpty(textThird)) {
      buttonLayout = new SkinLinearLayout(getContext());
      buttonLayout.setFocusable(false);
      buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
      LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          ResourceHelper.getDimensionPixelOffset(R.dimen.ii));
      params3.gravity = Gravity.BOTTOM;
      buttonLayout.setLayoutParams(params3);
      contentContainer.addView(buttonLayout);

      buttonLayout.setFocusable(false);

      if (!TextUtils.isEmpty(textLeft)) {
        if (!TextUtils.isEmpty(textRight)) {
          buttonLayout.addView(createDivider()); // as addButtons: right, divider, left (SpreadDialog's children 1 and 2)
        }
        leftButton = createButton(textLeft, textLeftStyle,
            ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        // The IDs 100, 101 and 102 let a shared click listener tell the left, right and third
        // buttons apart.
        leftButton.setId(100);
        buttonLayout.addView(leftButton);
      }
      if (!TextUtils.isEmpty(textRight)) {
        rightButton = createButton(textRight, textRightStyle,
            ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        rightButton.setId(101);
        // Inserted at index 0, so the right button ends up leftmost. With all three, the order is
        // right, divider, left, third.
        buttonLayout.addView(rightButton, 0);
      }
      if (!TextUtils.isEmpty(textThird)) {
        thirdButton = createButton(textThird, textThirdStyle,
            ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
        thirdButton.setId(102);
        buttonLayout.addView(thirdButton);
      }

      // Sends all created buttons through onClick with no outside listener yet.
      setClickListener(null);
    }
  }

  /**
   * Same as addCenteredText with centering turned on, which also leaves centerText true for later
   * rows.
   */
  public ThemeTextView addDefaultText(String text) {
    ThemeTextView instance = addCenteredText(text, true);
    return instance;
  }

  /**
   * A fixed-height row with its own left and top margins. It ignores sideMargin and centerText.
   */
  public ThemeTextView addContentParagraph(String text) {
    ThemeTextView paragraph = new ThemeTextView(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.ib));
    params.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.i8);
    params.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ia);
    paragraph.setLayoutParams(params);
    paragraph.setText(text);
    paragraph.setTextColorKey("theme_dialog_content_text");
    paragraph.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ht));
    addToContent(paragraph);
    return paragraph;
  }

  /**
   * Like addContentText, but it always uses the given size whether or not there is a title.
   * Returns null when contentLayout is null.
   */
  public ThemeTextView addColoredText(String text, int color, int size) {
    ThemeTextView instance = null;
    if (contentLayout != null) {
      instance = new ThemeTextView(getContext());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      params.leftMargin = sideMargin;
      params.rightMargin = sideMargin;
      instance.setLayoutParams(params);
      instance.setTextColor(color);

      instance.setTextSize(size);

      if (centerText) {
        instance.setGravity(Gravity.CENTER_HORIZONTAL);
      } else {
        instance.setGravity(Gravity.LEFT);
      }
      instance.setText(text);
      addToContent(instance);
    }
    return instance;
  }

  public void setBackMode(int backMode) {
    this.backMode = backMode;
  }

  /**
   * These values win only until the next initDialog. applyHeightLimit reads them on show and on
   * rotation.
   */
  public void setMaxHeights(int landscapeHeight, int portraitHeight) {
    this.landscapeHeight = landscapeHeight;
    this.portraitHeight = portraitHeight;
  }

  public void setButtonBarBackground(Drawable drawable) {
    if (buttonLayout != null) {
      buttonLayout.setBackgroundDrawable(drawable);
    }
  }

  public void addToContent(View v) {
    if (contentLayout != null) {
      contentLayout.addView(v);
    }
  }

  protected void setWindowAnimation(boolean set) {
    // Any failure while changing the animation is ignored, so the dialog still opens without it.
    try {
      if (set) {
        getWindow().setWindowAnimations(R.style.ak);
      } else {
        getWindow().setWindowAnimations(0);
      }
    } catch (Throwable t) {
    }
  }

  /**
   * Each call adds a new input box and makes it both inputBox and lastInputBox. Earlier boxes stay
   * in the layout.
   */
  public SearchInputView createInputBox(String text) {
    inputBox = new SearchInputView(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        ResourceHelper.getDimensionPixelSize(R.dimen.ea));
    params.gravity = Gravity.TOP;
    params.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.i8),
        ResourceHelper.getDimensionPixelSize(R.dimen.ia), ResourceHelper
            .getDimensionPixelSize(R.dimen.i8), 0);
    inputBox.setEditTextSizePx(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
    inputBox.setHintColor(ResourceHelper.getColor(com.tencent.mtt.R.color.input_hint_text));
    inputBox.setTextSize((float) ResourceHelper.getDimensionPixelSize(R.dimen.hk));
    inputBox.setNormalImages("theme_adrbar_inputbox_bkg_normal", ViewBackgroundHelper.NONE);
    inputBox.setInputText(text);
    addToContent(inputBox);
    lastInputBox = inputBox;

    // Cleared so that the input box can bring up the soft keyboard, whichever setOld value was
    // passed at construction.
    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    return inputBox;
  }

  /**
   * One pixel wide and as tall as its parent, for use between buttons in a horizontal bar.
   */
  public SkinnableView createDivider() {
    SkinnableView divider = new SkinnableView(getContext());
    divider.setFocusable(false);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
    divider.setLayoutParams(params);
    divider.setResourceKeys(ViewBackgroundHelper.NONE, "theme_dialog_space_line");
    return divider;
  }

  public StyledButton createButton(String text, int style, int size) {
    StyledButton b = new StyledButton(getContext(), style);
    b.setTextSize(size);
    // Width -1 with weight 1 shares the bar equally. Example: two buttons and a 1-pixel divider
    // each get half of the remaining width.
    b.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1f));
    b.setText(text);
    b.setFocusable(true);
    // Fixed black text at partial alpha, applied after the style's own look in the constructor.
    b.setTextColor(0xCC000000);
    return b;
  }

  /**
   * On key up in backMode 2, this view is clicked through onClick when there is no dismissOnBack
   * and no back listener.
   */
  public void setCustomView(View b) {
    this.customView = b;
  }

  public void setPaddedContent(boolean padded) {
    this.paddedContent = padded;
  }

  /**
   * Writes the height into the existing params without requesting a layout. The change shows on
   * the next layout pass.
   */
  public void setButtonBarHeight(int h) {
    if (buttonLayout != null) {
      buttonLayout.getLayoutParams().height = h;
    }
  }

  public void setTitleText(String text) {
    if (titleView != null) {
      titleView.setText(text);
    }
  }

  public void setFitContent(boolean fit) {
    fitContent = fit;
  }

  public void setContentBackgroundColor(int color) {
    if (contentLayout != null) {
      contentLayout.setBackgroundColor(color);
    }
  }

  public void setTitleBold(boolean bold) {
    if (titleView != null) {
      titleView.getPaint().setFakeBoldText(bold);
    }
  }

  public void setTitleGravity(int gravity) {
    if (titleView != null) {
      titleView.setGravity(gravity);
    }
  }

  public void setBackKeyEnabled(boolean enabled) {
    backKeyEnabled = enabled;
  }

  public void setTitleHeight(int h) {
    if (titleView != null) {
      titleView.getLayoutParams().height = h;
    }
  }

  public SkinLinearLayout getContentLayout() {
    return contentLayout;
  }

  public void setWindowGravity(int gravity) {
    getWindow().getAttributes().gravity = gravity;
  }

  public void setDismissOnBack(boolean dismiss) {
    dismissOnBack = dismiss;
  }

  public void clearTitlePadding() {
    if (titleView != null) {
      titleView.setPadding(0, 0, 0, 0);
    }
  }

  public void setTitleTextColor(int color) {
    if (titleView != null) {
      titleView.setTextColor(color);
    }
  }

  public void setCenterText(boolean centered) {
    centerText = centered;
  }

  public void setDimBackground() {
    Window window = getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.dimAmount = 0.5f;
    window.setAttributes(attributes);
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  }

  public void setTitleBackgroundColor(int color) {
    if (titleView != null) {
      titleView.setBackgroundColor(color);
    }
  }

  public void setAutoDismiss(boolean autoDismiss) {
    this.autoDismiss = autoDismiss;
  }

  public StyledButton getLeftButton() {
    return leftButton;
  }

  public void setTitleTextSize(int size) {
    if (titleView != null) {
      titleView.setTextSize(size);
    }
  }

  public StyledButton getRightButton() {
    return rightButton;
  }

  protected void setContainerBackgroundColor(int color) {
    contentContainer.setPadding(0, 0, 0, 0);
    contentContainer.setBackgroundColor(color);
  }

  public QBFrameLayout getRootLayout() {
    return rootLayout;
  }

  public void setContentTopMargin(int margin) {
    ((FrameLayout.LayoutParams) (contentLayout.getLayoutParams())).topMargin = margin;
  }

  /**
   * The bar's height is the background drawable's intrinsic height. The background is drawn at the
   * theme alpha and the bar starts at progress 0.
   */
  public NightMaskProgressView addProgressBar() {
    NightMaskProgressView bar = new NightMaskProgressView(getContext());
    Drawable fg = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_fg_normal);
    Drawable bg = ResourceHelper
        .getDrawable(com.tencent.mtt.R.drawable.theme_progress_bkg_normal);
    bg.setAlpha(ResourceHelper.getAlpha(com.tencent.mtt.R.color.theme_common_128_alpha));
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, bg.getIntrinsicHeight());
    params.topMargin = params.bottomMargin = ResourceHelper
        .getDimensionPixelSize(R.dimen.ie);
    bar.setLayoutParams(params);
    bar.setDrawables(fg, bg);
    bar.setProgress(0);

    addToContent(bar);
    return bar;
  }

  public void setContentBottomMargin(int margin) {
    ((FrameLayout.LayoutParams) (contentLayout.getLayoutParams())).bottomMargin = margin;
  }

  public void refreshLayout() {
    contentContainer.requestLayout();
  }

  public void setContentLeftMargin(int margin) {
    ((FrameLayout.LayoutParams) (contentLayout.getLayoutParams())).leftMargin = margin;
  }

  /**
   * Called from show(). Content added after show gets this padding only on a later show, and an
   * empty contentLayout never gets it.
   */
  public void applyContentPadding() {
    if (paddedContent && contentLayout != null && contentLayout.getChildCount() > 0) {
      contentLayout.setPadding(0, ResourceHelper
          .getDimensionPixelOffset(R.dimen.i0), 0,
          ResourceHelper.getDimensionPixelOffset(R.dimen.i1));
    }
  }

  public void setContentRightMargin(int margin) {
    ((FrameLayout.LayoutParams) (contentLayout.getLayoutParams())).rightMargin = margin;
  }

  /**
   * The listener runs before the dismissal, so it can call setAutoDismiss(false) to keep the
   * dialog open for this one click.
   */
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onClick(v);
    }

    if (autoDismiss) {
      this.dismiss();
    }
    autoDismiss = true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // backMode 1 acts on key down. The third button wins; otherwise the right button is clicked
    // when present and the left button only when it is alone.
    if (backMode == 1 && backKeyEnabled && KeyEvent.KEYCODE_BACK == keyCode) {
      if (this.thirdButton != null) {
        this.onClick(this.thirdButton);
        return true;
      } else if (this.leftButton != null && this.rightButton != null) {
        this.onClick(rightButton);
        return true;
      } else if (this.leftButton != null && this.rightButton == null) {
        this.onClick(leftButton);
        return true;
      } else if (this.leftButton == null && this.rightButton != null) {
        this.onClick(rightButton);
        return true;
      }
    }

    // Any back press not handled above is consumed and remembered. The dialog's own back handling
    // is not used.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      backPressed = true;
      return true;
    }
    // The menu key is consumed on both down and up, so it never reaches the dialog's default
    // handling.
    if (KeyEvent.KEYCODE_MENU == keyCode) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // backMode 2 checks, in order, dismissOnBack, the back listener, the custom view, then the
    // buttons with the same right-first rule. Example: left button only, no listener, no custom
    // view, so the left button is clicked.
    if (backMode == 2 && backKeyEnabled && KeyEvent.KEYCODE_BACK == keyCode) {
      if (dismissOnBack) {
        this.dismiss();
        return true;
      } else if (backListener != null) {
        backListener.onBack();
        return true;
      } else if (customView != null) {
        this.onClick(customView);
        return true;
      } else if (this.leftButton != null && this.rightButton != null) {
        this.onClick(rightButton);
        return true;
      } else if (this.leftButton != null && this.rightButton == null) {
        this.onClick(leftButton);
        return true;
      } else if (this.leftButton == null && this.rightButton != null) {
        this.onClick(rightButton);
        return true;
      }
    } else if (KeyEvent.KEYCODE_BACK == keyCode && backPressed) {
      backPressed = false;
      this.dismiss();
      return true;
    }
    if (KeyEvent.KEYCODE_MENU == keyCode) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onRelease() {
    super.onRelease();
    // re-apply the height limit when the orientation has changed
    if (getContext().getResources().getConfiguration().orientation != orientation) {
      orientation = getContext().getResources().getConfiguration().orientation;
      applyHeightLimit();
      onContentReady();
    }
  }

  /**
   * Empty hook, called after a rotation has reapplied the height limit.
   */
  protected void onContentReady() {

  }

  public class ContentContainer extends SkinLinearLayout {
    protected CommonDialog owner;
    private boolean touchEnabled = true;

    public ContentContainer(android.content.Context context, CommonDialog owner) {
      super(context);
      this.owner = owner;

      // The tablet check alone picks the value: 0.5 on tablets and 0.84 otherwise, in both screen
      // modes. It overwrites the owner's widthRatio before show() reads it.
      if (BrowserEngine.getInstance().getSettings().isFullScreenMode()) {
        if (DeviceUtils2.isTablet()) {
          this.owner.widthRatio = 0.5f;
        } else
          this.owner.widthRatio = 0.84f;
      } else {
        if (DeviceUtils2.isTablet()) {
          this.owner.widthRatio = 0.5f;
        } else
          this.owner.widthRatio = 0.84f;
      }

      this.initLayout();
    }

    private void initLayout() {
      setOrientation(LinearLayout.VERTICAL);
    }

    public void setBackgroundImage(Drawable background) {
      super.setBackgroundDrawable(background);
    }

    /**
     * Sets contentLayout's gravity inside the scroll view before the children are laid out.
     * Content taller than the scroll view, or fitContent, pins it to the top; shorter content is
     * centred.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      if (fitContent || contentLayout.getMeasuredHeight() > scrollView.getMeasuredHeight()) {
        ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).gravity = Gravity.TOP;
      } else {
        ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).gravity = Gravity.CENTER;
      }
      super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int width, int height) {
      super.onMeasure(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
      // When touchEnabled is false, touches on the container are reported as handled without any
      // processing.
      return !touchEnabled ? true : super.onTouchEvent(e);
    }
  }

  public interface BackListener {
    void onBack();
  }

  /**
   * Style codes for createButton and styleButton. styleButton treats any value other than RED or
   * GREEN as grey.
   */
  public static class ButtonType {
    public static int RED = 2;
    public static int GREEN = 1;
    public static int DEFAULT = 3;
  }

  public static enum HeaderStyle {
    WHITE_WITHOUT_HEADER, WHITE_WITH_HEADER
  }

  @Override
  public void show() {
    // The flag is raised only around super.show() and cleared right after it, and only when
    // fullscreenFlag is set. The system UI visibility call needs SDK level 19 or later.
    if (fullscreenFlag) {
      getWindow().setFlags(8, 8);
      if (DeviceUtils2.getSdkVersion() >= 19) {
        getWindow().getDecorView().setSystemUiVisibility(5894);
      }
    }
    applyHeightLimit();
    applyContentPadding();

    // Example: a short side of 1080 with widthRatio 0.84 gives a window width of 907. With 0.5 on
    // a tablet, the same short side gives 540.
    int shortPixelLength = Math.min(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine
        .getInstance().getScreenHeight());
    getWindow().getAttributes().width = (int) (shortPixelLength * widthRatio);
    super.show();
    if (fullscreenFlag) {
      getWindow().clearFlags(8);
    }
  }

}

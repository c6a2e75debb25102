/*
 * A button whose look is chosen by a byte state. States 0 to 3 show a fixed icon and string over
 * the standard background, 7 shows a clear icon without a background, and −1 hides the button.
 * States 4 and 5 build the look from a Bundle (btnText and btnType), and entering 4 from outside 4
 * or 5 fades the button in. The default style is applied once, the first time a visible state is
 * set. Because the background setter zeroes padding, setState reapplies the horizontal padding
 * after every change. Unknown states keep whatever the previous state displayed.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AddressBarReadModeButton extends QBImageTextView{
  /**
   * Both sides use the same dimension resource and are reapplied at the end of every setState.
   */
  private int leftPadding = 0;
  private int rightPadding = 0;
  /**
   * −1 means hidden; it is also the value before the first setState.
   */
  private byte state = -1;

  /**
   * Stored only for callers to read back.
   */
  private long extraFlags = 0;

  public AddressBarReadModeButton(Context context) {
    super(context, 1);

    leftPadding = ResourceHelper.getDimensionPixelSize( R.dimen.a6c);
    rightPadding = ResourceHelper.getDimensionPixelSize( R.dimen.a6c);

    setFocusable(true);
    setGravity(Gravity.CENTER_VERTICAL);
  }

  /**
   * Lets setupStyle run once, on the first non-hidden state.
   */
  boolean styled = false;

  private void setupStyle() {
    if ( !styled ) {
      styled = true;

      // 默认样式
      setBackgroundNormalPressIds("x5_readmode_button_normal", ViewBackgroundHelper.NONE,
              "x5_readmode_button_pressed", ViewBackgroundHelper.NONE);

      textView.setGravity(Gravity.CENTER);
      textView.setTextColorNormalIds("theme_common_btn_text_color_light");

      imageView.setUseMaskForNightMode(true);
    }
  }

  /**
   * Fades in over 150 ms, from transparent to opaque.
   */
  void fadeIn() {
    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);

    anim.setDuration(150);
    this.startAnimation(anim);
  }

  /**
   * 设置按钮的类型以及内容 等
   */
  public void setState(byte state, Bundle extras) {
    // The text size and colour set here are overridden by the bundle states (4 and 5) when their
    // btnType or size applies.
    if ( state != -1 && !styled ) setupStyle();

    int prev = this.state;
    this.state = state;
    // Used only to skip the fade when moving between 4 and 5 or repeating 4.
    boolean wasReading = (prev == 4 || prev == 5);

    // Text size and colour are reset on every call before the switch, so each state starts from
    // the same baseline.
    textView.setTextSize( ResourceHelper.getDimensionPixelSize( R.dimen.hi) );
    textView.setTextColorNormalIds("theme_common_btn_text_color_light");

    switch (this.state) {
      case -1:
        setVisibility(View.GONE);
        break;
      case 0:
        setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        //贴图(0)
        setBackgroundNormalPressIds("x5_readmode_button_normal", ViewBackgroundHelper.NONE,
                "x5_readmode_button_pressed", ViewBackgroundHelper.NONE);


        imageView.setImageNormalIds("read_btn_novel_news");


        textView.setText(ResourceHelper.getStringById( R.string.b3) );
        break;
      case 1:
        setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        //贴图(1)
        setBackgroundNormalPressIds("x5_readmode_button_normal", ViewBackgroundHelper.NONE,
                "x5_readmode_button_pressed", ViewBackgroundHelper.NONE);

        imageView.setImageNormalIds("video_btn_icon");

        textView.setText(ResourceHelper.getStringById( R.string.b6));
        break;
      case 2:
        setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        //贴图(2)
        setBackgroundNormalPressIds("x5_readmode_button_normal", ViewBackgroundHelper.NONE,
                "x5_readmode_button_pressed", ViewBackgroundHelper.NONE);

        imageView.setImageNormalIds("read_btn_novel_news");


        textView.setText(ResourceHelper.getStringById( R.string.b4));
        break;
      case 3:
        setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        //贴图(3)
        setBackgroundNormalPressIds("x5_readmode_button_normal", ViewBackgroundHelper.NONE,
                "x5_readmode_button_pressed", ViewBackgroundHelper.NONE);

        imageView.setImageNormalIds("read_btn_pic");


        textView.setText(ResourceHelper.getStringById( R.string.b5));
        break;
      case 4:
        if (!wasReading)
          fadeIn();
        setupFromBundle(extras, true);
        break;
      case 5:
        setupFromBundle(extras, false);
        break;

      case 7:
        setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        setBackgroundNormalPressIds(ViewBackgroundHelper.NONE,ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE,ViewBackgroundHelper.NONE );

        //右侧清除按钮图片( 7 )
        imageView.setImageNormalPressIds("theme_adrbar_input_btn_clear_fg_normal", ViewBackgroundHelper.NONE,
                "theme_adrbar_input_btn_clear_fg_normal", ViewBackgroundHelper.NONE);

        break;
      default:
        break;
    }

    // Must come after the switch, because each setBackgroundNormalPressIds call above zeroes all
    // padding. Top and bottom padding are kept as they are, which after such a call is 0.
    setPadding(leftPadding, getPaddingTop(), rightPadding, getPaddingBottom());
  }

  public void setExtraFlags(long extraFlags) {
    this.extraFlags = extraFlags;
  }

  public long getExtraFlags() {
    return extraFlags;
  }

  /**
   * Clears the background and uses the larger text size. A non-empty btnText replaces the label on
   * one line; an empty or missing text keeps the previous label. btnType 1 and 8 hide the icon,
   * while 2 and 4 show the search icon with pressed-state text colours. A missing or other btnType
   * leaves the icon as it was.
   */
  void setupFromBundle( Bundle extras, boolean repro ) {

    setBackgroundNormalPressIds(ViewBackgroundHelper.NONE,ViewBackgroundHelper.NONE,ViewBackgroundHelper.NONE,
            ViewBackgroundHelper.NONE );
    setVisibility(View.VISIBLE);

    textView.setTextSize( ResourceHelper.getDimensionPixelSize( R.dimen.hl) );

    ResourceHelper.getBitmapById( com.tencent.mtt.R.drawable.theme_search_addressbar_icon_normal);

    if ( extras != null) {
      if ( !TextUtils.isEmpty(extras.getString("btnText"))) {
        textView.setText( extras.getString("btnText"));
        textView.setSingleLine();
      }

      switch ( extras.getInt("btnType",-1 )) {
        case 1:
          imageView.setVisibility(View.GONE);
          setImageNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE
                  ,ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
          break;
        case 2:
          imageView.setVisibility(View.VISIBLE);
          textView.setTextColorNormalIds("theme_common_btn_text_color_dark");

          imageView.setImageNormalPressIds("theme_search_addressbar_icon_normal", ViewBackgroundHelper.NONE,
                  "theme_search_addressbar_icon_pressed", ViewBackgroundHelper.NONE);

          textView.setTextColorNormalPressIds("theme_search_addressbar_text_normal", "theme_search_addressbar_text_pressed");

          break;
        case 4:
          imageView.setVisibility(View.VISIBLE);
          textView.setTextColorNormalIds("theme_common_btn_text_color_dark");

          imageView.setImageNormalPressIds("theme_search_addressbar_icon_normal", ViewBackgroundHelper.NONE,
                  "theme_search_addressbar_icon_pressed", ViewBackgroundHelper.NONE);

          textView.setTextColorNormalPressIds("theme_search_addressbar_text_normal", "theme_search_addressbar_text_pressed");
          break;
        case 8:
          imageView.setVisibility(View.GONE);
          setImageNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                  ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
          break;
      }
    }
  }

  /**
   * The state's mode byte is passed straight through, so it must use the same values as setState.
   */
  void applyState( AddressBarManager.AddressBarState addressBarState) {
    // The state's mode is used as the button state.
    setState(addressBarState.mode, addressBarState.extras);
  }


  /**
   * Every background change, including those inside setState, drops the padding until setState
   * reapplies it.
   */
  @Override
  public void setBackgroundNormalPressIds(String normalId, String pressId, String focusId, String disableId) {
    super.setBackgroundNormalPressIds(normalId, pressId, focusId, disableId);

    //由于背景以及icon 大小不等style 中要求背景有padding 但是图片大点的情况下背景如有padding icon就显示的不正常 故去掉padding
    super.setPadding(0, 0, 0, 0);
  }

  public byte getState() {
    return  state;
  }
}

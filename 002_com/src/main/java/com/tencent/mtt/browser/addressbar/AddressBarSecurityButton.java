/*
 * Shows the page's security level as a background image. setSecurityStatus maps the incoming info
 * to a level byte: 1 or 2 for safe, 4 for danger, 8 for pay, and 0 for none. setLevel stores the
 * byte only when it changes, then calls refresh, which picks the background and sets the active
 * flag. Level 0 marks the button inactive but keeps whatever background was shown last.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;

import com.tencent.mtt.R;
import com.tencent.mtt.browser.security.SecurityInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AddressBarSecurityButton extends QBImageView2 {
  /**
   * Set true for levels 1, 2, 4 and 8, and false otherwise.
   */
  public boolean active = false;

  // 1、2: 安全  4: 危险  8: 支付
  private byte level = 1;

  public AddressBarSecurityButton(Context context) {
    super(context);

    this.setBackgroundNormalPressIntIds(R.drawable.adrbar_btn_safe, 0, ViewBackgroundHelper.NONE);

    setUseMaskForNightMode(true);

    setActive(false);
  }

  private void setBackgroundForLevel(byte level) {
    switch ( level ) {
      case 1:
      case 2:
        this.setBackgroundNormalPressIntIds(R.drawable.adrbar_btn_safe, 0, ViewBackgroundHelper.NONE);
        break;

      case 4:
        this.setBackgroundNormalPressIntIds(R.drawable.adrbar_btn_danger, 0, ViewBackgroundHelper.NONE);
        break;

      case 8:
        this.setBackgroundNormalPressIntIds( R.drawable.adrbar_btn_pay, 0, ViewBackgroundHelper.NONE);
        break;
    }
  }

  private boolean isSafeLevel()
  {
    return level == 1
        || level == 2;
  }


  private boolean isDangerLevel()
  {
    return level == 4;
  }

  private boolean isPayLevel()
  {
    return level == 8;
  }

  /**
   * 更新当前页面安全等级
   */
  protected void refresh() {

      // Level 2 draws the same background as 1. Unknown levels leave the background unchanged.
      if (isDangerLevel()) {
        setBackgroundForLevel((byte) 4);
      } else if (isSafeLevel()) {
        setBackgroundForLevel((byte) 1);
      } else if (isPayLevel()) {
        setBackgroundForLevel((byte) 8);
      }

      if (isDangerLevel() || isSafeLevel() || isPayLevel()) {
        setActive(true);
      } else {
        setActive(false);
      }


    invalidate();
  }

  public void setActive(boolean value) {
    active = value;

  }

  public boolean setLevel(byte level) {
    // Returns false and skips the redraw when the level is unchanged. Because the start value is
    // 1, a safe first status reports no change.
    if (this.level == level) return false;

    this.level = level;

    refresh();

    return true;
  }

  /**
   * 根据安全信息，设置对应的等级
   */
  public boolean setSecurityStatus(SecurityInfo info) {
    // Info level 4 maps to pay (8) when its sub-level is 1 and to safe (1) otherwise. Levels 1 to
    // 3 map to danger (4). A null info or any other level, such as 5, maps to 0.
    byte level = 0;

    if (info != null) {
      switch (info.level) {
        case 4:

            //paylevel
          if ( info.securitySubLevel == 1 ) {
            level = 8;
          } else {
            level = 1;
          }

          break;

        case 3:
        case 2:

        case 1:

          level = 4;
          break;
      }
    }

    return setLevel( level );
  }
}

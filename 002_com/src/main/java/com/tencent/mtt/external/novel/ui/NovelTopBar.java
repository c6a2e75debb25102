/*
 * Serves as the base horizontal title bar for novel screens; subclasses add up to three buttons
 * with addLeftButton, addCenterButton and addRightButton. The mode passed to the constructor
 * chooses the background. The height and paddings come from dimensions loaded once in the static
 * block. onMeasure assumes the children were added in the order left, centre, right. It measures
 * them again so both side buttons share the wider width, which keeps the centre child centred.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public abstract class NovelTopBar extends SkinLinearLayout {
   static final int leftPadding;
   static final int rightPadding;
   static final int sideButtonWidth;
   static final int sideButtonHeight;
   static final int barHeight;
   protected QBImageTextView leftButton;
   protected QBImageTextView centerButton;
   protected QBImageTextView rightButton;
   protected int mode = 1;


   public NovelTopBar(Context context) {
      // With no mode given, the bar uses mode 1.
      this(context, 1);
   }

   public NovelTopBar(Context context, int mode) {
      super(context);
      this.mode = mode;
      this.initBar();
   }

   private void initBar() {
      this.setOrientation(0);
      // Mode 3 uses the content title-bar background; every other mode, including 1, uses the
      // shelf/store background.
      switch(this.mode) {
      case 1:
         this.setNormalImages("novel_nav_shelf_store_topbar_bg_normal", ViewBackgroundHelper.NONE);
         break;
      case 3:
         this.setNormalImages("novel_nav_content_title_bar_bkg", ViewBackgroundHelper.NONE);
         break;
      default:
         this.setNormalImages("novel_nav_shelf_store_topbar_bg_normal", ViewBackgroundHelper.NONE);
      }

      // barHeight is a static value, already set by the static block before any instance exists.
      this.setLayoutParams(new LayoutParams(-1, barHeight));
   }

   public QBImageTextView addCenterButton(String text, String iconId, int imageLayoutType, OnClickListener listener, int id) {
      // A plain text button is built unless a positive layout type and a non-empty icon id are
      // both given.
      if(imageLayoutType <= 0 || TextUtils.isEmpty(iconId)) {
         this.centerButton = new QBImageTextView(this.getContext());
      } else {
         this.centerButton = new QBImageTextView(this.getContext(), imageLayoutType);
         this.centerButton.setImageId(iconId);
      }

      this.centerButton.setText(text);
      this.centerButton.setId(id);
      this.centerButton.textView.setSingleLine();
      this.centerButton.setOnClickListener(listener);
      this.centerButton.setTextId("novel_nav_personcenter_text_normarl");
      // Weight 1 with width -1 lets the centre button take the width left between the side
      // buttons.
      this.centerButton.setLayoutParams(new LayoutParams(-1, -1, 1.0F));
      this.centerButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hp));
      this.centerButton.setGravity(17);
      this.centerButton.setFocusable(true);
      this.addView(this.centerButton);
      return this.centerButton;
   }

   public QBImageTextView addLeftButton(String text, String iconId, OnClickListener listener, int id) {
      // The left button is always created with image layout type 1.
      this.leftButton = new QBImageTextView(this.getContext(), 1);
      this.leftButton.setGravity(19);
      this.leftButton.setId(id);
      this.leftButton.textView.setSingleLine();
      this.leftButton.setOnClickListener(listener);
      if(!TextUtils.isEmpty(iconId)) {
         this.leftButton.setImageNormalPressIds(iconId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_content_back_pressed");
         this.leftButton.setIconMargin(ResourceHelper.getDimensionPixelSize(R.dimen.af3));
      }

      if(!TextUtils.isEmpty(text)) {
         this.leftButton.setText(text);
         this.leftButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
      }

      this.leftButton.setFocusable(true);
      LayoutParams layoutParams = new LayoutParams(-2, -1);
      // The inner side (towards the centre) gets twice rightPadding; the right button mirrors this
      // below.
      this.leftButton.setPadding(rightPadding, this.leftButton.getPaddingTop(), 2 * rightPadding, this.leftButton.getPaddingBottom());
      this.leftButton.setLayoutParams(layoutParams);
      this.leftButton.setTextIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
      this.addView(this.leftButton);
      // With neither an icon nor text, the button is INVISIBLE (4), not GONE, so it keeps its
      // place as child 0 for onMeasure.
      if(TextUtils.isEmpty(iconId) && TextUtils.isEmpty(text)) {
         this.leftButton.setVisibility(4);
      }

      return this.leftButton;
   }

   public QBImageTextView addRightButton(String text, String iconId, OnClickListener listener, int id) {
      this.rightButton = new QBImageTextView(this.getContext());
      this.rightButton.setGravity(21);
      this.rightButton.setId(id);
      this.rightButton.textView.setSingleLine();
      this.rightButton.setFocusable(true);
      // Without a listener, the right button is disabled instead of clickable.
      if(listener != null) {
         this.rightButton.setOnClickListener(listener);
      } else {
         this.rightButton.setEnabled(false);
      }

      if(!TextUtils.isEmpty(iconId)) {
         this.rightButton.setImageNormalPressIds(iconId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_content_back_pressed");
         this.rightButton.setIconMargin(ResourceHelper.getDimensionPixelSize(R.dimen.af3));
      }

      if(!TextUtils.isEmpty(text)) {
         this.rightButton.setText(text);
         this.rightButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
         // Unlike the left button, the right button's text colours are set only when it has text.
         this.rightButton.setTextIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
      }

      LayoutParams layoutParams = new LayoutParams(-2, -1);
      this.rightButton.setPadding(2 * rightPadding, this.rightButton.getPaddingTop(), rightPadding, this.rightButton.getPaddingBottom());
      this.rightButton.setLayoutParams(layoutParams);
      // An empty right button is likewise made INVISIBLE and still added, so it stays child 2.
      if(TextUtils.isEmpty(iconId) && TextUtils.isEmpty(text)) {
         this.rightButton.setVisibility(4);
      }

      this.addView(this.rightButton);
      return this.rightButton;
   }

   @Override
   protected void onMeasure(int widthSpec, int heightSpec) {
      super.onMeasure(widthSpec, heightSpec);
      // Index 0 is taken as the left button and index 2 as the right, which depends on the buttons
      // being added left, centre, right.
      View lbtn = this.getChildAt(0);
      View rbtn = this.getChildAt(2);
      if(lbtn != null && rbtn != null) {
         // both side buttons take the wider width so the center child stays centered
         int bspec = Math.max(lbtn.getMeasuredWidth(), rbtn.getMeasuredWidth());
         // 1073741824 is MeasureSpec.EXACTLY; heights keep their first-pass values. For example,
         // on a 720-wide bar with side widths 100 and 140, both sides become 140.
         lbtn.measure(MeasureSpec.makeMeasureSpec(bspec, 1073741824), MeasureSpec.makeMeasureSpec(lbtn.getMeasuredHeight(), 1073741824));
         rbtn.measure(MeasureSpec.makeMeasureSpec(bspec, 1073741824), MeasureSpec.makeMeasureSpec(rbtn.getMeasuredHeight(), 1073741824));
         View cbtn = this.getChildAt(1);
         // The centre child gets exactly what remains, e.g. 720 - 2*140 = 440; a child at index 1
         // exists whenever index 2 does.
         cbtn.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() - 2 * bspec, 1073741824), MeasureSpec.makeMeasureSpec(cbtn.getMeasuredHeight(), 1073741824));
      }

   }

   static {
      // These dimensions are read once when the class loads and are shared by every instance;
      // sideButtonWidth and sideButtonHeight read the same dimension.
      leftPadding = ResourceHelper.getDimensionPixelSize(R.dimen.a6n);
      rightPadding = ResourceHelper.getDimensionPixelSize(R.dimen.a6q);
      sideButtonWidth = ResourceHelper.getDimensionPixelSize(R.dimen.a6m);
      sideButtonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a6m);
      barHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a44);
   }
}

/*
 * Builds a fixed-height header row that shows a book's name between two decorative images, with
 * the author line below it. The constructor stores the height and the navigator, then calls
 * initViews, which creates every child once. The title block is centred horizontally by placing it
 * between two empty text views that have equal weights inside a horizontal bar. switchSkin later
 * reapplies only the two text colours.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ChapterIntroView extends SkinLinearLayout {
   private ThemeTextView titleView;
   private SkinLinearLayout contentLayout;
   private int itemHeight;
   private SerialNavigator bookInfo;
   private final int authorPadding;
   private Context context;
   private ThemeTextView authorLabel;

   public ChapterIntroView(Context context, int height, SerialNavigator bookInfo) {
      super(context);
      this.bookInfo = null;
      this.authorPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.ahq);
      this.context = context;
      this.itemHeight = height;
      this.bookInfo = bookInfo;
      // initViews reads itemHeight and context, so both must be assigned before this call.
      this.initViews();
   }

   private void initViews() {
      // The width is MATCH_PARENT (-1), and the height is fixed to the value passed to the
      // constructor; orientation 1 is vertical.
      this.setLayoutParams(new LayoutParams(-1, this.itemHeight));
      this.setOrientation(1);
      new LayoutParams(-1, -1);
      this.contentLayout = new SkinLinearLayout(this.context);
      this.contentLayout.setGravity(17);
      this.contentLayout.setOrientation(1);
      // With weight 1, contentLayout takes all of the row's height, and gravity 17 (center)
      // centres its stacked children vertically.
      LayoutParams contentParams = new LayoutParams(-1, -1);
      contentParams.gravity = 17;
      contentParams.weight = 1.0F;
      this.addView(this.contentLayout, contentParams);
      // authorBar is horizontal and wraps its height; it holds a weighted placeholder, then
      // titleBar, then a second weighted placeholder, and the equal weights split the leftover
      // width so titleBar sits centred.
      SkinLinearLayout authorBar = new SkinLinearLayout(this.context);
      authorBar.setOrientation(0);
      LayoutParams barParams = new LayoutParams(-1, -2);
      barParams.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ahr);
      this.contentLayout.addView(authorBar, barParams);
      ThemeTextView leftPlaceholder = new ThemeTextView(this.context);
      LayoutParams centerParams = new LayoutParams(-1, -1);
      centerParams.weight = 1.0F;
      authorBar.addView(leftPlaceholder, centerParams);
      SkinLinearLayout titleBar = new SkinLinearLayout(this.context);
      titleBar.setOrientation(0);
      boolean isNightMode = BrowserEngine.getInstance().getSettings().isNightMode();
      QBImageView2 leftDeco = new QBImageView2(this.context);
      Bitmap bmp = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_nav_chapter_intro_image_normal);
      int decoWidth;
      // The decoration width is the bitmap's pixel width when the bitmap loads; otherwise it falls
      // back to a dimension resource.
      if(bmp != null) {
         decoWidth = bmp.getWidth();
      } else {
         decoWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.aht);
      }

      int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.ahp);
      leftDeco.setImageNormalIds("novel_nav_chapter_intro_image_normal");
      leftDeco.setEnabled(false);
      // The images are half transparent in day mode and opaque in night mode; the mode is read
      // only here, so switchSkin does not change this alpha.
      ViewAlphaHelper.setAlpha(leftDeco, isNightMode?1.0F:0.5F);
      LayoutParams imgParams = new LayoutParams(decoWidth, -1);
      imgParams.leftMargin = margin;
      imgParams.rightMargin = margin;
      titleBar.addView(leftDeco, imgParams);
      this.titleView = new ThemeTextView(this.context);
      // Each image has a margin on both sides, so the room left for the title is the screen width
      // minus two images and four margins, e.g. 720 - 2*30 - 4*10 = 620.
      int maxWidth = BrowserEngine.getInstance().getScreenWidth() - 2 * decoWidth - 4 * margin;
      int size = ResourceHelper.getDimensionPixelOffset(R.dimen.ho);
      // The title takes its measured text width, capped at maxWidth; a longer name is cut with an
      // end ellipsis.
      int titleWidth = Math.min(maxWidth, StringUtils.getStringWidth(bookInfo.name, size));
      StringUtils.getStringHeight(size + this.authorPadding);
      this.titleView.setTextSize(size);
      this.titleView.setTextColorId("novel_nav_chapter_intro_text_normal");
      this.titleView.setText(bookInfo.name);
      this.titleView.setSingleLine();
      this.titleView.setEnabled(false);
      this.titleView.setEllipsize(TextUtils.TruncateAt.END);
      LayoutParams titleParams = new LayoutParams(titleWidth, -1);
      titleBar.addView(this.titleView, titleParams);
      QBImageView2 rightDeco = new QBImageView2(this.context);
      rightDeco.setImageNormalIds("novel_nav_chapter_intro_image_normal");
      rightDeco.setEnabled(false);
      ViewAlphaHelper.setAlpha(rightDeco, isNightMode?1.0F:0.5F);
      LayoutParams rightParams = new LayoutParams(decoWidth, -1);
      rightParams.leftMargin = margin;
      rightParams.rightMargin = margin;
      titleBar.addView(rightDeco, rightParams);
      // This width is exactly the sum of the three children and their margins: 2*decoWidth +
      // 4*margin + titleWidth, e.g. 60 + 40 + 200 = 300.
      LayoutParams titleBarParams = new LayoutParams(decoWidth + (2 * margin + decoWidth + titleWidth) + 2 * margin, -1);
      authorBar.addView(titleBar, titleBarParams);
      ThemeTextView rightPlaceholder = new ThemeTextView(this.context);
      centerParams = new LayoutParams(-1, -1);
      centerParams.weight = 1.0F;
      authorBar.addView(rightPlaceholder, centerParams);
      this.authorLabel = new ThemeTextView(this.context);
      int h = ResourceHelper.getDimensionPixelOffset(R.dimen.hj);
      this.authorLabel.setTextSize(h);
      this.authorLabel.setTextColorId("novel_nav_chapter_intro_author_text_normal");
      this.authorLabel.setText(bookInfo.author);
      this.authorLabel.setGravity(17);
      this.authorLabel.setEnabled(false);
      this.authorLabel.setSingleLine();
      this.authorLabel.setEllipsize(TextUtils.TruncateAt.END);
      // The label height is the text height for size h plus authorPadding.
      LayoutParams authorParams = new LayoutParams(-1, StringUtils.getStringHeight(h) + this.authorPadding);
      this.contentLayout.addView(this.authorLabel, authorParams);
   }

   @Override
   public void switchSkin() {
      // Only the text colour ids are re-set on a skin change; the images' alpha stays as it was
      // set at construction.
      super.switchSkin();
      this.titleView.setTextColorId("novel_nav_chapter_intro_text_normal");
      this.authorLabel.setTextColorId("novel_nav_chapter_intro_author_text_normal");
   }
}

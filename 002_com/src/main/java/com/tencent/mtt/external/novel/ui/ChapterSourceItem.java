/*
 * Shows one chapter row: the chapter's cpName on the left, a fixed-width badge text on the right,
 * and a thin divider along the bottom. Callers first call bind, which stores the selected flag,
 * chapter, navigator and purchased set. They then call enable, which sets the title, picks the
 * title colour, and runs disable to decide whether the badge shows and with which text. disable
 * reads the bound fields, so bind must come first.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.HashSet;

public class ChapterSourceItem extends SkinLinearLayout {
   private SkinnableView divider;
   private HashSet<Integer> purchasedIds;
   public BookInfo chapterInfo;
   private ThemeTextView authorView;
   private SerialNavigator bookInfo;
   int dividerHeight;
   private Context context;
   private ThemeTextView sourceLabel;
   private boolean selected;


   public ChapterSourceItem(Context context, boolean selected) {
      super(context);
      // The selected constructor argument is not stored; the row's selected state is set only
      // through bind.
      this.dividerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.agv);
      this.context = context;
      this.initViews();
   }

   private void initViews() {
      // The height uses the same dimension as the adapter's itemHeight, so the view matches the
      // height the adapter reports.
      this.setLayoutParams(new LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.ahn)));
      this.setOrientation(1);
      LayoutParams layoutParams = new LayoutParams(-1, -1);
      SkinLinearLayout content = new SkinLinearLayout(this.context);
      LayoutParams centerParams = new LayoutParams(-1, -1);
      centerParams.weight = 1.0F;
      // With weight 1, content fills the row's height except for the divider added below it.
      this.addView(content, centerParams);
      this.sourceLabel = new ThemeTextView(this.context);
      // Gravity 19 is left plus centre-vertical.
      this.sourceLabel.setGravity(19);
      int size = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
      this.sourceLabel.setTextSize(size);
      this.sourceLabel.setTextColorKeys("novel_nav_content_source_item_text", "novel_nav_content_source_cur_item_text");
      // A long source name is shortened with an ellipsis in the middle.
      this.sourceLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
      this.sourceLabel.setSingleLine();
      this.sourceLabel.setEnabled(false);
      LayoutParams childParams = new LayoutParams(-1, -1);
      childParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.se);
      childParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.se);
      childParams.weight = 1.0F;
      childParams.gravity = 3;
      content.addView(this.sourceLabel, childParams);
      this.authorView = new ThemeTextView(this.context);
      size = ResourceHelper.getDimensionPixelOffset(R.dimen.hj);
      this.authorView.setTextSize(size);
      this.authorView.setTextColorId("novel_nav_chapter_intro_author_text_normal");
      // The badge starts with this text; disable later replaces it or hides the badge.
      this.authorView.setText(ResourceHelper.getStringById(R.string.au6));
      this.authorView.setSingleLine();
      this.authorView.setGravity(17);
      this.authorView.setEnabled(false);
      // The badge has a fixed width from a dimension and is right-aligned (gravity 5).
      childParams = new LayoutParams(ResourceHelper.getDimensionPixelOffset(R.dimen.aho), -1);
      childParams.gravity = 5;
      content.addView(this.authorView, childParams);
      this.divider = new SkinnableView(this.context);
      this.divider.setResourceKeys(ViewBackgroundHelper.NONE, "novel_nav_content_item_line");
      layoutParams = new LayoutParams(-1, this.dividerHeight);
      // Gravity 80 is bottom.
      layoutParams.gravity = 80;
      this.addView(this.divider, layoutParams);
   }

   public void enable() {
      this.updateSourceTitle();
      this.applySelectedColor();
      // disable runs last so the badge reflects the data that was just bound.
      this.disable();
   }

   public void bind(boolean selected, BookInfo chapterInfo, SerialNavigator bookInfo, HashSet<Integer> purchasedIds) {
      this.selected = selected;
      this.chapterInfo = chapterInfo;
      this.bookInfo = bookInfo;
      this.purchasedIds = purchasedIds;
   }

   public void disable() {
      // When bookType is 0, payType 0 hides the badge (8 is GONE); payTypes 1 and 2 are handled
      // below, and any other payType leaves the badge unchanged.
      if(this.bookInfo.bookType == 0) {
         if(this.bookInfo.payType == 0) {
            this.authorView.setVisibility(8);
         } else if(this.bookInfo.payType == 1) {
            // The badge is hidden when the chapter's cpId is at or below serverUpdateTime or its
            // score is not positive; e.g. with serverUpdateTime 10, cpId 12 and score 1.5, the
            // code moves on to the purchase check.
            if(this.chapterInfo.cpId <= this.bookInfo.serverUpdateTime || this.chapterInfo.score <= 0.0F) {
               this.authorView.setVisibility(8);
            } else if(this.purchasedIds != null && this.purchasedIds.contains(this.chapterInfo.updateFlag)) {
               this.authorView.setText(ResourceHelper.getStringById(R.string.au8));
               this.authorView.setVisibility(0);
            } else {
               this.authorView.setText(ResourceHelper.getStringById(R.string.au6));
               this.authorView.setVisibility(0);
            }
         } else if(this.bookInfo.payType == 2) {
            // For payType 2, only the cpId test applies; score is not checked.
            if(this.chapterInfo.cpId <= this.bookInfo.serverUpdateTime) {
               this.authorView.setVisibility(8);
            } else if(NovelBookshelfEngine.getInstance().getPayRecord(this.bookInfo.bookId) != null) {
               this.authorView.setText(ResourceHelper.getStringById(R.string.au8));
               this.authorView.setVisibility(0);
            } else {
               this.authorView.setText(ResourceHelper.getStringById(R.string.au6));
               this.authorView.setVisibility(0);
            }
         }
      } else if(this.bookInfo.payType == 0) {
         this.authorView.setText(ResourceHelper.getStringById(R.string.au7));
         this.authorView.setVisibility(0);
      } else if(this.chapterInfo.cpId <= this.bookInfo.serverUpdateTime || this.chapterInfo.score <= 0.0F) {
         this.authorView.setText(ResourceHelper.getStringById(R.string.au7));
         this.authorView.setVisibility(0);
      } else {
         this.authorView.setVisibility(8);
      }

      // Showing or hiding the badge changes how width is shared in the row, so a new layout pass
      // is requested.
      this.requestLayout();
   }

   public void applySelectedColor() {
      // The title colour comes from the selected flag given to bind.
      if(this.selected) {
         this.sourceLabel.setTextColorId("novel_nav_content_source_cur_item_text");
      } else {
         this.sourceLabel.setTextColorId("novel_nav_content_source_item_text");
      }

   }

   public void updateSourceTitle() {
      String title = this.chapterInfo.cpName;
      // A null or empty cpName leaves the label's current text unchanged.
      if(!TextUtils.isEmpty(title)) {
         this.sourceLabel.setText(title);
         this.sourceLabel.requestLayout();
      }
   }
}

/*
 * Builds a bookshelf row for grid mode: a cover on the left, and a relative layout holding the
 * title, a progress label beside the title, and two text lines below. bindItem fills these from a
 * NovelBook and then calls refreshProgress, which asks the bookshelf engine for the book's pay
 * state and shows or hides the progress label. The title measures itself against that label so the
 * label sits right after the title text. All views are created once in initViews; later calls
 * change only text, visibility and title width.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter.ItemInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Implements ShelfItem so NovelShelfAdapter can bind, badge and refresh it.
 */
public class NovelShelfItemView2 extends SkinLinearLayout implements NovelShelfAdapter.ShelfItem {
    private BookShelfItemView coverView;
    private ThemeTextView titleView;
    private ThemeTextView chapterCountView;
    private ThemeTextView progressView;
    private ThemeTextView updateTextView;
    /**
     * Set by bindItem; the title's onMeasure reads its name, and refreshProgress does nothing
     * while it is null.
     */
    private NovelBook novel = null;

    public NovelShelfItemView2(Context context) {
        super(context);
        this.initViews();
    }

    /**
     * Applies the shared single-line, end-ellipsized style and returns new MATCH_PARENT by
     * WRAP_CONTENT relative params, so callers can add rules or sizes before adding the view.
     */
    static RelativeLayout.LayoutParams styleTextView(ThemeTextView tv, int id, int textsize_id, String colorId) {
        tv.setId(id);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setClickable(false);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(ResourceHelper.getDimensionPixelOffset(textsize_id));
        tv.setTextColorId(colorId);
        RelativeLayout.LayoutParams lplp = new RelativeLayout.LayoutParams(-1, -2);
        tv.setLayoutParams(lplp);
        return lplp;
    }

    private void initViews() {
        int grid_item_height = ResourceHelper.getDimensionPixelOffset(R.dimen.afs);
        // Row height is the same grid dimension that GridFactory reports for books.
        this.setLayoutParams(new LinearLayout.LayoutParams(-1, grid_item_height));
        this.setNormalImages(ViewBackgroundHelper.NONE, "transparent");
        coverView = new BookShelfItemView(this.getContext(), ResourceHelper.getDimensionPixelOffset(R.dimen.ag2), ResourceHelper.getDimensionPixelOffset(R.dimen.ag3), true);
        coverView.setId(101);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(coverView.getLayoutParams());
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // The top margin centres the cover in the row: a 200 row, 10 extra height and a 150 cover
        // give (200 - 10 - 150) / 2 = 20. The right margin is reduced by the cover's extra width.
        lp.setMargins(ResourceHelper.getDimensionPixelOffset(R.dimen.afy), (grid_item_height - BookShelfItemView.getExtraHeight() - lp.height) / 2, ResourceHelper.getDimensionPixelOffset(R.dimen.afz) - BookShelfItemView.getExtraWidth(), 0);
        this.addView(coverView, lp);

        QBRelativeLayout titleLayout = new QBRelativeLayout(this.getContext());
        lp = new LinearLayout.LayoutParams(-1, -2);
        lp.gravity = Gravity.CENTER;
        lp.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ag4);
        this.addView(titleLayout, lp);

        titleView = new ThemeTextView(this.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = 0;
                // Room is reserved for the progress label only while it is visible.
                if (progressView.getVisibility() == View.VISIBLE) {
                    ViewGroup.MarginLayoutParams mrp = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
                    width = mrp.width + mrp.leftMargin + mrp.rightMargin;
                }
                int tw = StringUtils.getStringWidth(novel.name, (int) getTextSize());
                // Example: a measured width of 300, minus a 40-wide label with 10 of margins,
                // gives 250; a 120-pixel title then measures 120, so the label sits right after
                // the text. With no label, the title keeps its full width.
                int calwidth = getMeasuredWidth() - width;
                if (width > 0) {
                    calwidth = Math.min(tw, calwidth);
                }
                setMeasuredDimension(calwidth, getMeasuredHeight());
            }
        };
        RelativeLayout.LayoutParams lplp = styleTextView(titleView, 102, R.dimen.hl, "novel_nav_item_text_normal");
        lplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lplp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLayout.addView(titleView, lplp);

        progressView = new ThemeTextView(this.getContext());
        progressView.setVisibility(View.GONE);
        lplp = styleTextView(progressView, 103, R.dimen.hf, "novel_nav_bookshelf_grid_item_precent_normal");
        // The label matches the title's line height and gets a fixed digit-based width, so its
        // size does not change with its text.
        lplp.height = titleView.getLineHeight();
        lplp.width = SerialProgress.measureDigitWidth((int) progressView.getTextSize());
        lplp.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.afz);
        lplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Placed right of the title and aligned to its bottom, so the title's measured width
        // decides where the label starts.
        lplp.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        lplp.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());
        titleLayout.addView(progressView, lplp);

        chapterCountView = new ThemeTextView(this.getContext());
        lplp = styleTextView(chapterCountView, 104, R.dimen.hi, "novel_nav_bookshelf_list_item_newest");
        // Stacked under the title, with equal top and bottom spacing.
        lplp.topMargin = lplp.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ag5);
        lplp.addRule(RelativeLayout.BELOW, titleView.getId());
        lplp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lplp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(chapterCountView, lplp);

        updateTextView = new ThemeTextView(this.getContext());
        lplp = styleTextView(updateTextView, 105, R.dimen.hi, "novel_nav_bookshelf_list_item_newest");
        // Stacked under the chapter line.
        lplp.addRule(RelativeLayout.BELOW, chapterCountView.getId());
        lplp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lplp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(updateTextView, lplp);
    }

    @Override
    public void setBadgeCount(int count) {
        coverView.setBadgeCount(count);
    }

    @Override
    public void bindItem(ItemInfo item) {
        // novel is stored even when it is null or has no book id, but the views are filled only
        // when both are present.
        novel = (NovelBook) item.data;
        if (novel != null && !TextUtils.isEmpty(novel.bookId)) {
            coverView.bindBook(novel);
            this.titleView.setText(novel.name);
            ViewGroup.LayoutParams tvlp = titleView.getLayoutParams();
            // Width goes back to MATCH_PARENT so the custom onMeasure starts from full width for
            // the new title.
            tvlp.width = -1;
            titleView.setLayoutParams(tvlp);
            // chargeType 1 shows a formatted total-chapter count; other values show a prefix
            // followed by the last chapter title.
            if (novel.chargeType == 1) {
                this.chapterCountView.setText(ResourceHelper.getString(R.string.aoo, novel.totalSerials));
            } else {
                this.chapterCountView.setText(ResourceHelper.getStringById(R.string.aot) + novel.lastChapterTitle);
            }
            // A serial id of 0, and a serial id equal to the total, each get a fixed text;
            // otherwise the text is a prefix plus the read chapter name when there is one.
            if (novel.getSerialId() == 0) {
                this.updateTextView.setText(ResourceHelper.getStringById(R.string.aou));
            } else if (novel.getSerialId() == novel.totalSerials) {
                this.updateTextView.setText(ResourceHelper.getStringById(R.string.aov));
            } else {
                String readToChapter = ResourceHelper.getStringById(R.string.aow);
                if (!TextUtils.isEmpty(novel.readSerialName)) {
                    readToChapter += novel.readSerialName;
                }
                this.updateTextView.setText(readToChapter);
            }
            refreshProgress();
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // The editable flag is passed to the cover as its logo flag.
        coverView.showLogo = editable;
    }

    @Override
    public void refreshProgress() {
        if (novel != null) {
            // With no pay state, the text stays empty, which hides the label.
            String stateText = "";
            SerialProgress sp = NovelBookshelfEngine.getInstance().getBookPayState(novel.bookId);
            if (sp != null) {
                stateText = sp.getProgressText(novel.totalSerials);
            }
            String oldstate = this.progressView.getText().toString();
            this.progressView.setText(stateText);
            // Visibility changes and the title is re-measured only when the text switches between
            // empty and non-empty, because only then does the title's reserved room change.
            if (!TextUtils.isEmpty(oldstate) != !TextUtils.isEmpty(stateText)) {
                progressView.setVisibility(TextUtils.isEmpty(stateText) ? GONE : VISIBLE);
                titleView.requestLayout();
            }
        }
    }

    @Override
    public NovelBook getNovel() {
        return novel;
    }
}

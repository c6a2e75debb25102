/*
 * Wraps a CommonDialog that offers labelled choices and reports the chosen position to a
 * ButtonClickCallback. When button layout is requested and there are exactly two labels, the
 * labels become the dialog's two buttons and the title becomes its message. Otherwise each label
 * becomes a QBImageTextView row in the content area, optionally after a custom view, with its view
 * id set to the label's index. Lookups such as getItemView and setItemTextColor walk the content
 * layout from firstItemIndex and count only QBImageTextView children, so they rely on rows being
 * added in label order.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public class ItemDialog implements View.OnClickListener {
    private CommonDialog dialog;
    /**
     * Index of the row handed to CommonDialog.setCustomView during setup; -1, the default, matches
     * no row.
     */
    private int selectedIndex = -1;
    private String[] labels;
    private Bitmap[] icons;
    private Bitmap[] altIcons;

    ButtonClickCallback listener;
    /**
     * Child position in the content layout where item rows start: 0, or 1 once a custom view has
     * been added first, so index lookups skip that view.
     */
    private int firstItemIndex;
    /**
     * Tells the later lookups whether items live in the left and right buttons or in content rows;
     * it only has that effect together with exactly two labels.
     */
    private boolean useButtonLayout;

    public ItemDialog(String title, View customView, String[] labels, Bitmap[] icons, Bitmap[] altIcons,
                      int selectedIndex, byte type, boolean small, boolean useButtonLayout) {
        this.labels = labels;
        this.icons = icons;
        this.altIcons = altIcons;
        this.selectedIndex = selectedIndex;

        setup(title, customView, type, small, useButtonLayout);
    }

    private void setup(String title, View customView, byte type, boolean small, boolean useButtonLayout) {
			firstItemIndex = 0;
			this.useButtonLayout = useButtonLayout;
			boolean hasButton = false;
			// This needs exactly two labels. With one or three labels the list branch is taken
			// even when button layout was asked for.
			if (useButtonLayout && labels != null && labels.length == 2) {
				DialogBuilder builder = new DialogBuilder();
				builder.setMessage(title);
				builder.setButton1(labels[0]);
				builder.setButton2(labels[1]);
				builder.setType(type);
				// build() uses the current activity and returns null without one. The
				// setClickListener call below then throws, which ItemDialogBuilder catches.
				dialog = builder.build();
				hasButton = true;
			} else {
				DialogBuilder builder = new DialogBuilder();
				builder.setTitle(title);
				builder.setType(type);
				builder.setWindowFlags(ResourceHelper.getDimensionPixelOffset(R.dimen.i6));
				dialog = builder.build();
				dialog.setButtonBarHeight(ResourceHelper.getDimensionPixelOffset(R.dimen.ic));
				dialog.clearTitlePadding();
				dialog.setTitleGravity(Gravity.CENTER);
				dialog.setPaddedContent(false);
			}
			// Clicks reported by the dialog itself are forwarded as the clicked view's id. The
			// listener field is read at click time, so setItemClickListener may be called after
			// construction.
			dialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(v.getId());
					}
				}
			});

			if (customView != null) {
				firstItemIndex = 1;
				dialog.addToContent(customView);
			}

			if (!hasButton && labels != null) {
				QBImageTextView button = null;
				int padding = ResourceHelper.getDimensionPixelOffset(R.dimen.jb);
				for (int i = 0; i < labels.length; i++) {
					// An alternate icon is used only for positions the altIcons array covers. For
					// example, with three labels and two altIcons the third row is a plain button.
					if (altIcons == null || i >= altIcons.length) {
						button = dialog.addButton(labels[i], this);
					} else {
						button = dialog.addIconButton(labels[i], this, altIcons[i]);
					}
					if (small) {
						button.setGravity(Gravity.CENTER);
						button.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
					} else {
						button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
					button.textView.setEllipsize(TextUtils.TruncateAt.END);
					// Rows without an icon hide the image view. Rows with one get the icon margin,
					// and also matching left padding unless small.
					if (icons == null || i >= icons.length) {
						button.imageView.setVisibility(View.GONE);
					} else {
						button.imageView.setImageBitmap(icons[i]);
						button.setIconMargin(padding);
						if (!small) {
							button.setPadding(padding, button.getPaddingTop(),
									button.getPaddingRight(), button.getPaddingBottom());
						}
					}
					// The id is the label index, which onClick passes to the callback, so the
					// third label reports 2 even when a custom view precedes the rows.
					button.setId(i);
					if (i == selectedIndex) {
						dialog.setCustomView(button);
					}
				}
			}
    }

    public CommonDialog getDialog() {
        return this.dialog;
    }

    public void setMessage(CharSequence message) {
			dialog.setTitle(message);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
			if (dialog != null) {
				dialog.setClickListener(listener);
			}
    }

    public void setTexts(String left, String right) {
        if (dialog != null) {
            dialog.addButtons(left, right);
        }
    }

    public void setCancelable(boolean cancelable) {
			dialog.setBackKeyEnabled(cancelable);
    }

    public void setItemClickListener(ButtonClickCallback listener) {
        this.listener = listener;
    }

    public void setItemIconAlpha(int alpha) {
			if (dialog != null) {
				dialog.setButtonBarHeight(alpha);
			}
    }

    /**
     * In button layout only indexes 0 and 1 do anything. Otherwise only QBImageTextView children
     * from firstItemIndex are counted: with a custom view and index 1, the walk starts at child 1,
     * passes that row and colours child 2. An index past the last row changes nothing.
     */
    public void setItemTextColor(int index, int color) {
			if (labels != null) {
				if (labels.length == 2 && useButtonLayout) {
					if (index == 0)
						dialog.getLeftButton().setTextColor(color);
					else if (index == 1)
						dialog.getRightButton().setTextColor(color);
				} else {
					SkinLinearLayout contentLayout = dialog.getContentLayout();
					int buttonIndex = 0;
					int count = contentLayout.getChildCount();
					for (int i = firstItemIndex; i < count; i++) {
						View button = contentLayout.getChildAt(i);
						if (button instanceof QBImageTextView) {
							if (buttonIndex == index) {
								((QBImageTextView)button).textView.setTextColor(color);
								break;
							}
							buttonIndex++;
						}
					}
				}
			}
    }

    public View getItemView(int index) {
			if (labels != null) {
				// A two-label dialog built with useButtonLayout answers from the left and right
				// buttons here.
				if (labels.length == 2 && useButtonLayout) {
					if (index == 0)
						return dialog.getLeftButton();
					else if (index == 1)
						return dialog.getRightButton();
					else
						return null;
				} else {
					// Same walk as setItemTextColor: returns the index-th QBImageTextView from
					// firstItemIndex on, or null when there are fewer rows.
					SkinLinearLayout contentLayout = dialog.getContentLayout();
					int buttonIndex = 0;
					int count = contentLayout.getChildCount();
					for (int i = firstItemIndex; i < count; i++) {
						View button = contentLayout.getChildAt(i);
						if (button instanceof QBImageTextView) {
							if (buttonIndex == index) {
								return button;
							}
							buttonIndex++;
						}
					}
				}
			}
			return null;
    }
    
    public QBFrameLayout getContentView() {
    	return dialog.getRootLayout();
    }

    /**
     * Applies to every row once any icon was supplied, including rows whose image view was hidden.
     */
    public void setItemIconSize(int width, int height) {
        if (this.icons != null && this.icons.length > 0) {
					SkinLinearLayout contentLayout = dialog.getContentLayout();
					int count = contentLayout.getChildCount();
					for (int i = firstItemIndex; i < count; i++) {
						View button = contentLayout.getChildAt(i);
						if (button instanceof QBImageTextView) {
							((QBImageTextView)button).imageView.setImageSize(width, height);
						}
					}
        }
    }

    public void refresh() {
        this.getContentView().invalidate();
    }

    /**
     * Alpha is on a 0–255 scale and is turned into a fraction, so 128 becomes about 0.5. Like
     * setItemIconSize it touches every row.
     */
    public void setIconAlpha(int alpha) {
			if (this.icons != null && this.icons.length > 0) {
				SkinLinearLayout contentLayout = dialog.getContentLayout();
				int count = contentLayout.getChildCount();
				for (int i = firstItemIndex; i < count; i++) {
					View button = contentLayout.getChildAt(i);
					if (button instanceof QBImageTextView) {
						com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper.setAlpha(
								((QBImageTextView)button).imageView, alpha / 255f);
					}
				}
			}
    }

    public void show() {
			if (dialog != null) {
				dialog.show();
			}
    }

    public void dismiss() {
			if (dialog != null) {
				dialog.dismiss();
			}
    }

    public boolean isShowing() {
			return dialog != null ? dialog.isShowing() : false;
    }

    public Context getContext() {
        return dialog.getContext();
    }

    /**
     * Click handler given to each list row. It ignores a null view and does nothing until a
     * callback is set.
     */
    @Override
    public void onClick(View view) {
			if (listener != null && view != null) {
				listener.onItemClick(view.getId());
			}
    }
}

/*
 * Collects settings for an ItemDialog and builds it in one call, attaching the item callback
 * afterwards. Defaults are no selected row, type 101, centred rows and button layout on, so two
 * labels become two buttons unless setUseButtonLayout(false) is called.
 */
package com.tencent.mtt.base.ui.dialog;

import android.graphics.Bitmap;
import android.view.View;

public class ItemDialogBuilder {
    private String title;
    private String[] labels;
    private Bitmap[] icons;
    private View customView;
    private Bitmap[] altIcons;
    private int selectedIndex = -1;
    private byte type = 101;
    /**
     * Passed to ItemDialog as its small flag, which centres each row and sets the row text size
     * from a dimension.
     */
    private boolean centered = true;
    private ButtonClickCallback listener;
    private boolean useButtonLayout = true;

    /**
     * Any exception thrown while constructing the dialog, such as when no activity is current, is
     * swallowed and null is returned, so callers must check the result.
     */
    public ItemDialog build() {
        ItemDialog dialog = null;
        try {
            dialog = new ItemDialog(title, customView, labels, icons, altIcons, selectedIndex, type, centered, useButtonLayout);
            dialog.setItemClickListener(listener);
        } catch (Exception e) {
        }
        return dialog;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setCustomView(View view) {
        this.customView = view;
    }

    public void setItemClickListener(ButtonClickCallback listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setIcons(Bitmap[] icons) {
        this.icons = icons;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setUseButtonLayout(boolean useButtonLayout) {
        this.useButtonLayout = useButtonLayout;
    }
}

/*
 * Entry point that turns the web view's list box request into a ListBoxAdapter and ListDialog and
 * shows it. Both show methods reply -2 straight away for an empty item array instead of opening a
 * dialog; otherwise they build one ListItem per entry, with states[i] == 1 marking a row enabled,
 * so states needs at least as many entries as items.
 */
package com.tencent.mtt.base.listbox;

import android.content.Context;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.List;

public class ListBoxController {

    public IX5WebView webView = null;

    /**
     * Only the most recently shown dialog is kept, and dismissDialog closes that one.
     */
    private ListDialog dialog = null;

    public ListBoxController(IX5WebView view) {
        webView = view;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showSingleList(Context context, String[] items, int[] states, int[] indexs, int position) {
        if (webView == null || context == null) {
            return;
        }
        if (items.length <= 0) {
            webView.replyListBox(-2);
        } else {
            ListBoxAdapter adapter = new ListBoxAdapter(context, webView, false);
            List<ListItem> listItems = new ArrayList<ListItem>();
            for (int i = 0; i < items.length; i++) {
                // The row at position is both preselected and checked; a position outside the
                // array leaves no row preselected.
                listItems.add(new ListItem(items[i], position == i, states[i] == 1 , false, position == i));
            }
            // setItems must run before showWithWidth, which reads the width and preselected row it
            // sets, and setDialog must follow the dialog's creation so the reply listener is
            // attached.
            adapter.setItems(listItems);
            dialog = new ListDialog(context, adapter, false);
            adapter.setDialog(dialog);
            dialog.showWithWidth(adapter.getListHeight());
        }
    }

    public void showMultiList(Context context, String[] items, int[] states, int[] indexs, int[] initialSelects) {
        if (webView == null) {
            return;
        }
        if (items.length <= 0) {
            webView.replyListBox(-2);
            return;
        }
        ListBoxAdapter adapter = new ListBoxAdapter(context, webView, true);
        List<ListItem> listItems = new ArrayList<ListItem>();
        boolean [] selects = new boolean[items.length];
        for (int i=0; i < selects.length; i++) {
            selects[i] = false;
        }
        for (int i=0; i < initialSelects.length; i++) {
            // Every entry must be an index below items.length: with 5 items and initialSelects 0
            // and 3, rows 0 and 3 start checked.
            selects[initialSelects[i]] = true;
        }

        for (int i = 0; i < items.length; i++) {
            listItems.add(new ListItem(items[i], selects[i], states[i] == 1 , true, selects[i]));
            if (selects[i]) {
                adapter.check(i);
            }
        }
        adapter.setItems(listItems);
        dialog = new ListDialog(context, adapter, true);
        adapter.setDialog(dialog);
        dialog.setSelectedIndex(1);
        dialog.showWithWidth(adapter.getListHeight());

    }

}

/*
 * Drives ListBoxController against a proxy page that logs every reply call, then opens the single
 * or multiple list dialog and clicks its rows. The list is found in the latest Robolectric dialog
 * and laid out before any row is touched. Replies are logged as the method name plus its
 * arguments, such as replyListBox[2], so each test compares strings. Single lists answer on a
 * click of an enabled row and multiple lists on dismiss; empty lists answer at once without a
 * dialog.
 */
package com.tencent.mtt.base.listbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.res.TestSkin;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A page's select box: the list dialog answers the page with the row chosen. */
@RunWith(RobolectricTestRunner.class)
public class ListBoxControllerTest {
    /**
     * Each entry is a reply method's name followed by Arrays.deepToString of its arguments, in
     * call order.
     */
    private final List<String> replies = new ArrayList<>();
    private Activity activity;
    private ListBoxController controller;

    @Before
    public void setUp() {
        TestSkin.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only methods whose names start with "reply" are logged. Boolean methods must get a
        // non-null Boolean, because the proxy's result is unboxed for a primitive return type and
        // null would throw there.
        IX5WebView page = (IX5WebView) Proxy.newProxyInstance(IX5WebView.class.getClassLoader(),
                new Class[]{IX5WebView.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("reply")) {
                        replies.add(method.getName() + Arrays.deepToString(args));
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        controller = new ListBoxController(page);
    }

    /**
     * Fails unless the latest dialog is showing. It then measures and lays out the dialog's list
     * at 480 by 800 so the rows exist as child views to count and click.
     */
    private EditableListView shownList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditableListView list = find(dialog.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Depth-first search of the view tree; returns the first EditableListView met, or null when
     * there is none under v.
     */
    private static EditableListView find(View v) {
        if (v instanceof EditableListView) return (EditableListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditableListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aClickedRowIsTheAnswerAndClosesTheList() {
        // Three rows, each with 1 in the second array, and 0 as the last argument; clicking child
        // 2 must answer 2.
        controller.showSingleList(activity, new String[]{"a", "b", "c"}, new int[]{1, 1, 1}, new int[]{0, 1, 2}, 0);
        EditableListView list = shownList();
        assertEquals(3, list.getChildCount());
        list.getChildAt(2).performClick();
        assertTrue(replies.toString(), !replies.isEmpty());
        // Before the looper runs, every logged reply must already be replyListBox[2]; the count is
        // checked only after idling.
        for (String reply : replies) {
            assertEquals("replyListBox[2]", reply);
        }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // the page hears the choice once, also after the dialog's dismiss listener has run
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("replyListBox[2]"), replies);
    }

    @Test
    public void aDisabledRowIsNoAnswer() {
        // The second row has 0 in the second array, so its click must neither answer nor close the
        // dialog.
        controller.showSingleList(activity, new String[]{"a", "b"}, new int[]{1, 0}, new int[]{0, 1}, 0);
        shownList().getChildAt(1).performClick();
        assertEquals(new ArrayList<String>(), replies);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyListAnswersNothingChosen() {
        // With no rows the -2 reply comes straight from the call, even though -1 is passed as the
        // last argument.
        controller.showSingleList(activity, new String[0], new int[0], new int[0], -1);
        assertEquals(Arrays.asList("replyListBox[-2]"), replies);
        // so does an empty multiple list, and no empty dialog comes up
        controller.showMultiList(activity, new String[0], new int[0], new int[0], new int[0]);
        assertEquals(Arrays.asList("replyListBox[-2]", "replyListBox[-2]"), replies);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMultipleListAnswersTheCheckedRowsWhenClosed() {
        controller.showMultiList(activity, new String[]{"a", "b", "c"}, new int[]{1, 1, 1}, new int[]{0, 1, 2}, new int[]{0});
        EditableListView list = shownList();
        list.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // After dismiss and idling, the reply holds the row count 3 and one flag per row: row 0 is
        // checked from the start and row 2 by the click.
        assertTrue(replies.toString(), replies.contains("replyMultiListBox[3, [true, false, true]]"));
    }
}

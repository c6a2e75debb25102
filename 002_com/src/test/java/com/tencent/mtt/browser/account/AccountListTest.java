/*
 * Walks the sign-in page's account list through the steps of AccountWindowTest, which this test
 * borrows together with its own reply folder. Two accounts sign in and out, after which the list
 * holds both; one is deleted, and picking the other fills the account field so that only the
 * password is typed. Rows are found by id under the list dialog's decor view and matched by the
 * account kept in each row's tag.
 */
package com.tencent.mtt.browser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.ui.base.SearchInputView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sign-in page's account list, opened by its drop-down arrow, holds each account signed in before; a row's delete
 * arrow forgets its account, and picking one signs it in again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.account.AccountListTest")
public class AccountListTest {
    @Rule
    public WupReplies folder = new WupReplies();
    private final AccountWindowTest steps = new AccountWindowTest();

    @Test
    public void theAccountListSignsInAnEarlierAccountAgain() throws Exception {
        // The borrowed steps must serve from this test's rule, since JUnit applies rules only to
        // the test class's own instance and not to the steps object.
        steps.folder = folder;
        steps.start();
        steps.signIn("12345678", "secret1");
        assertTrue(steps.waitFor(() -> steps.accounts.isLogined2()));
        signOut();
        steps.signIn("87654321", "secret2");
        assertTrue(steps.waitFor(() -> "87654321".equals(steps.accounts.getCurrentUserId())));
        signOut();

        steps.openAccountRow();
        View root = steps.settings.getWindow().getDecorView();
        root.findViewById(10007).performClick(); // the drop-down arrow
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof AccountListDialog);
        assertEquals(2, AccountWindowTest.views(list.getWindow().getDecorView(), 10011).size());
        row("87654321", list).findViewById(10012).performClick(); // the row's delete arrow forgets the account
        assertEquals(1, AccountWindowTest.views(list.getWindow().getDecorView(), 10011).size());
        // The picked row puts its account into the account field, which the next line checks.
        row("12345678", list).performClick();
        assertEquals("12345678", ((SearchInputView) AccountWindowTest.views(root, 10001).get(0)).getInputText());
        // A null account skips reopening the account row and typing the account, so the field
        // keeps the picked number.
        steps.signIn(null, "secret1");
        assertTrue(steps.waitFor(() -> "12345678".equals(steps.accounts.getCurrentUserId())));
    }

    /** The list's row for the account. */
    private static View row(String account, Dialog list) {
        for (View row : AccountWindowTest.views(list.getWindow().getDecorView(), 10011)) {
            // The cast selects String.valueOf(Object), so a null mAccount compares as the text
            // "null" instead of throwing.
            if (account.equals(String.valueOf((Object) ReflectionHelpers.getField(row.getTag(), "mAccount")))) {
                return row;
            }
        }
        // No match yields null, and the caller's findViewById then throws.
        return null;
    }

    /** The account page's sign-out row, confirmed. */
    private void signOut() throws Exception {
        // openAccountRow first backs out of the account window when the settings row is not shown.
        steps.openAccountRow();
        steps.settings.getWindow().getDecorView().findViewById(11000).performClick();
        // Button 100 in the confirm dialog carries out the sign-out.
        ShadowDialog.getLatestDialog().findViewById(100).performClick();
    }
}

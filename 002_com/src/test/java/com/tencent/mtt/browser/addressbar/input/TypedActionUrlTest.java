/*
 * Types each address on the home page, submits it with the keyboard's Go, then takes the next
 * activity the application asked to start and reduces it to its action and data string. The
 * expected pairs show tel: going out with the DIAL action and sms: being sent as smsto: with
 * SENDTO.
 */
package com.tencent.mtt.browser.addressbar.input;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.tencent.mtt.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A typed tel:, mailto: or sms: address hands the number or address to the dialer, mail or SMS app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.input.TypedActionUrlTest")
public class TypedActionUrlTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void typedTelMailAndSmsAddressesStartTheirApps() throws Exception {
        // All three addresses run in one program start; each started call consumes one recorded
        // intent, so the asserts must follow the order of typing.
        StartProgram.run("", dir.newFile("home.png"));
        assertEquals(Intent.ACTION_DIAL + " tel:10086", started("tel:10086"));
        assertEquals(Intent.ACTION_SENDTO + " mailto:a@example.com", started("mailto:a@example.com"));
        assertEquals(Intent.ACTION_SENDTO + " smsto:10086", started("sms:10086"));
    }

    private static String started(String typed) throws Exception {
        AddressBarTypingTest.typeOnHome(typed).onEditorAction(EditorInfo.IME_ACTION_GO);
        // One-slot array, because the lambda cannot assign a local variable; it keeps the intent
        // the wait condition took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the result is stored in the
        // same call that tests it; calling it a second time would give the next intent or null.
        AddressBarTypingTest.waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // If no intent arrives in time, next[0] is still null and this line throws.
        return next[0].getAction() + " " + next[0].getDataString();
    }
}

package com.tencent.mtt.browser.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.utils.UserAgentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A page on a subdomain of a host on the dangerous-host list is flagged as it starts, the tab steps back from it and writes
 * the warning page, and the warning dialog shows for the page; a host that only ends in the same letters gets no warning.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.security.DangerousHostWarningTest")
public class DangerousHostWarningTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aListedHostsSubdomainShowsTheWarning() throws Exception {
        // the program's list of dangerous hosts (the server's; no reply in the code fills it, so it is given here)
        UserAgentUtils.getWupManager().getDangerousHostList().add("evil.example");

        StartProgram.run("https://il.example/a.html", folder.newFile("lookalike.png"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SecurityWarningDialog);

        StartProgram.run("https://login.evil.example/p.html", folder.newFile("danger.png"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the warning page is written 100 ms after the step back
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof SecurityWarningDialog);
        assertTrue(warning.isShowing());
        assertEquals("login.evil.example/p.html", ((SecurityWarningDialog) warning).getUrl());
    }
}

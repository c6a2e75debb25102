/*
 * Builds bare AccountInfo objects and checks which fields make an account count as signed in, and
 * which id and token it then reports. It also checks how the access and refresh token times are
 * judged. The last test covers which URLs AccountUrlUtils will record, and how a uid changes a
 * HistoryItem's key.
 */
package com.tencent.mtt.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tencent.mtt.base.account.util.AccountUrlUtils;
import com.tencent.mtt.browser.history.HistoryItem;

/** Who counts as signed in, and when a WeChat token must be refreshed. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest
{
    @Test
    public void aQQAccountIsSignedInWithATicketAndAWeChatOneWithAToken()
    {
        AccountInfo qq = new AccountInfo();
        qq.qq = "10001";
        // A QQ number alone does not sign in. Adding the A2 ticket does, and the number and ticket
        // become the reported id and token.
        assertFalse(qq.isLogined());
        qq.A2 = "ticket";
        assertTrue(qq.isLogined());
        assertEquals("10001", qq.getQQorWxId());
        assertEquals("ticket", qq.getQQorWxToken());

        AccountInfo wx = new AccountInfo();
        wx.mType = AccountInfo.TYPE_WX;
        wx.qq = "10001";
        wx.A2 = "ticket";
        // Once mType is TYPE_WX, the QQ number and ticket no longer count. Only openid plus
        // access_token sign the account in, and those two become the id and token.
        assertFalse("a WeChat account is keyed by openid", wx.isLogined());
        wx.openid = "o-1";
        wx.access_token = "token";
        assertTrue(wx.isLogined());
        assertEquals("o-1", wx.getQQorWxId());
        assertEquals("token", wx.getQQorWxToken());
        assertFalse(new AccountInfo().isLogined());
    }

    @Test
    public void tokensExpire()
    {
        AccountInfo wx = new AccountInfo();
        wx.mType = AccountInfo.TYPE_WX;
        wx.access_token = "token";
        // expires_in holds an absolute time in epoch milliseconds, as text. Now plus 60000 is one
        // minute ahead, so the token is valid and the gap is positive; now minus 1 is already
        // past.
        wx.expires_in = Long.toString(System.currentTimeMillis() + 60000);
        assertTrue(wx.isAccessTokenValidate());
        assertTrue(wx.getATokenValidateTimeGap() > 0);
        wx.expires_in = Long.toString(System.currentTimeMillis() - 1);
        assertFalse(wx.isAccessTokenValidate());
        // Text that does not parse as a time gives a gap of 0.
        wx.expires_in = "not a time";
        assertEquals(0, wx.getATokenValidateTimeGap());

        wx.refresh_token = "refresh";
        // With refresh_token_setTime left unset, the token counts as invalid. Set to now it is
        // valid, and one millisecond past REFRESH_TOKEN_LIFE it is not.
        assertFalse("never set", wx.isRefreshTokenValidate());
        wx.refresh_token_setTime = System.currentTimeMillis();
        assertTrue(wx.isRefreshTokenValidate());
        wx.refresh_token_setTime = System.currentTimeMillis() - AccountInfo.REFRESH_TOKEN_LIFE - 1;
        assertFalse(wx.isRefreshTokenValidate());
    }

    @Test
    public void onlyWebPagesGoIntoAUsersHistoryUnderTheirKey()
    {
        assertTrue(AccountUrlUtils.isRecordable("https://example.com/a"));
        // A leading space and an upper-case scheme still count as a web page. A qb: address and
        // null do not.
        assertTrue(AccountUrlUtils.isRecordable(" HTTP://example.com"));
        assertFalse(AccountUrlUtils.isRecordable("qb://home"));
        assertFalse(AccountUrlUtils.isRecordable(null));

        HistoryItem page = new HistoryItem("title", "https://example.com/a");
        String byUrl = HistoryItem.computeKey(page);
        page.uid = "card-1";
        // Setting uid changes the key that computeKey gives for the same URL.
        assertFalse("a uid wins over the address", byUrl.equals(HistoryItem.computeKey(page)));
    }
}

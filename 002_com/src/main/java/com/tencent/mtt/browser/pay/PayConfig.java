package com.tencent.mtt.browser.pay;

import com.tencent.mtt.R;

/**
 * Only offerId and saveValue come from the constructor; every other field keeps its default unless
 * assigned. An empty or null offerId makes PayLauncher report onError.
 */
public class PayConfig {
    /**
     * Pay mode
     * True: coins
     * False: goods
     */
    public boolean isCoins = true;

    /**
     * Pay ID
     */
    public String offerId;

    /**
     * Pay amount
     */
    public String saveValue;

    public byte[] extraData = new byte[0];

    /**
     * Bitmap resource id
     */
    public int resId = R.drawable.application_icon;

    /**
     * Enable user to modify pay amount or not
     */
    public boolean enableModify = true;

    public String pf = "qqbrowser_m_qq-2001-android-2011-xxxx";

    // Pay key
    public String pfKey = "pfkey";

    // Leave it as 1
    public String zoneId = "1";

    // Game account type
    // Leave it as common if no specific requirements
    public String acctType = "common";

    // url for goods delivery
    public String tokenUrl;

    /**
     * Copied unchanged into request.mpInfo.payChannel, including when null.
     */
    public String payChannel;

    public PayConfig(String offerId, String saveValue) {
        this.offerId = offerId;
        this.saveValue = saveValue;
    }

    @Override
    public String toString() {
        // Leaves out resId and extraData.
        return "mIsCoins:" + isCoins
                + "|mOfferId:" + offerId
                + "|mSaveValue:" + saveValue
                + "|mEnableModify:" + enableModify
                + "|mPf:" + pf
                + "|mPfKey:" + pfKey
                + "|mZoneId:" + zoneId
                + "|mAcctType:" + acctType
                + "|mTokenUrl:" + tokenUrl
                + "|mPayChannel:" + payChannel;
    }
}

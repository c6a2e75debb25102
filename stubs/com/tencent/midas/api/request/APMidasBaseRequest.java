// Stand-in for the Midas payment SDK's request: who pays, for which offer, and how much.
package com.tencent.midas.api.request;

public class APMidasBaseRequest
{
    /** Channel and discount options of a payment. */
    public static class MPInfo
    {
        public String payChannel;
        public String discountType;
        public String discountUrl;
    }

    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String acctType;
    public String saveValue;
    public int resId;
    public boolean isCanChange;
    public MPInfo mpInfo = new MPInfo();
}

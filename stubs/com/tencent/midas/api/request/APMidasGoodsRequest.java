// Stand-in for the Midas payment SDK's request to buy goods, priced by a token fetched from goodsTokenUrl.
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest
{
    public String goodsTokenUrl;
    public int tokenType;
}

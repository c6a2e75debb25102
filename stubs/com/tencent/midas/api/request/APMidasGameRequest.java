// Stand-in for the Midas payment SDK's request to buy game coins.
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest
{
}

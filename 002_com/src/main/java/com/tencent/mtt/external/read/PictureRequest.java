/*
 * Describes one picture fetch as public fields and decides when two requests count as the same
 * fetch.
 */
package com.tencent.mtt.external.read;

public class PictureRequest {
    public String url = "";
    public String referUrl = "";
    public int requestType;
    public String httpHeader = "";
    public boolean useProxy = false;
    public boolean needHttpHeader = false;
    public String qGuid = "";
    public int appId = 0;
    public int sizeLimit;
    public String extraData = "";
    public int retryCount;

    /**
     * Two requests are equal when URL, refer URL, HTTP header, GUID and extra data match ignoring
     * case, and request type, size limit, app id and header flag match exactly; useProxy and
     * retryCount are not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            if (other instanceof PictureRequest) {
                PictureRequest otherRequest = (PictureRequest) other;

                // A null string field on the other request makes equalsIgnoreCase throw, which the
                // catch turns into false; a null field on this request only fails its own
                // comparison.
                try {
                    if (otherRequest.url.equalsIgnoreCase(url)
                            && otherRequest.referUrl.equalsIgnoreCase(referUrl)
                            && otherRequest.requestType == requestType
                            && otherRequest.sizeLimit == sizeLimit
                            && otherRequest.httpHeader.equalsIgnoreCase(httpHeader)
                            && otherRequest.qGuid.equalsIgnoreCase(qGuid)
                            && otherRequest.appId == appId
                            && otherRequest.needHttpHeader == needHttpHeader
                            && otherRequest.extraData.equalsIgnoreCase(extraData)) {
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            return false;
        }
    }
}

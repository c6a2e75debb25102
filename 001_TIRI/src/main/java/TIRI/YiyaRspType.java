/*
 * Two int codes for the kind of response: native or web view.
 */
package TIRI;

import java.io.Serializable;

public final class YiyaRspType implements Serializable {
    //native返回，如：天气
    public static final int _YRT_Native = 1;
    //weview返回，如：一网
    public static final int _YRT_Webview = 2;
}

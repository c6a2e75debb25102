// Stand-in for the QQ Connect SDK's image callback: ret 0 and the local path of the prepared image, or an error code.
package com.tencent.qqconnect.util;

public interface AsynLoadImageCallBack
{
    void onLoadImage(int ret, String path);
}

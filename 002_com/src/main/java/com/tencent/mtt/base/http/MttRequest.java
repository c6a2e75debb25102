package com.tencent.mtt.base.http;

import com.tencent.common.http.MttRequestBase;

/** A request to the browser's own servers, which name the browser in their own headers. */
public class MttRequest extends MttRequestBase {
}

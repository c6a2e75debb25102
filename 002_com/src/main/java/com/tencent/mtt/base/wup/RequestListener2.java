package com.tencent.mtt.base.wup;

import java.util.Map;

/**
 * Told whether a configuration request (domain or JS API whitelist, server preferences) succeeded,
 * with the object bound to the request and, on success, the reply's context.
 */
public interface RequestListener2 {
    void onSuccess(Object bindObject, Map<String, String> contextFeature);

    void onFail(Object bindObject);
}

package com.tencent.mtt.base.account.fastlink;

import MTT.FastLinkAction;

public class ActionEntry
{
  public int id = -1;
  public FastLinkAction action = null;
  
  public ActionEntry(int id, FastLinkAction action) {
    this.id = id;
    this.action = action;
  }
  
  /**
   * Returns "" when app1 is null. For each app, idType 0 selects appId and any other value selects
   * altAppId. appid2 prints as null when app2 is absent.
   */
  public String toString()
  {
    String title = "";
    if (action.app1 == null) {
      return title;
    }
    String appId1 = action.app1.idType == 0 ? action.app1.appId : action.app1.altAppId;
    String appId2 = null;
    if (action.app2 != null) {
      appId2 = action.app2.idType == 0 ? action.app2.appId : action.app2.altAppId;
    }
    StringBuilder sb = new StringBuilder();
    sb.append("{id: ").append(id).append(", action:").append(action.actionType).append(", appid1:").append(appId1).append(", appid2:").append(appId2).append("}\n");
    return sb.toString();
  }
}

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
   * Returns "" when link is null. For each link, idType 0 selects appId and any other value selects
   * altAppId. appid2 prints as null when prevLink is absent.
   */
  public String toString()
  {
    String title = "";
    if (action.link == null) {
      return title;
    }
    String appId1 = action.link.idType == 0 ? action.link.appId : action.link.altAppId;
    String appId2 = null;
    if (action.prevLink != null) {
      appId2 = action.prevLink.idType == 0 ? action.prevLink.appId : action.prevLink.altAppId;
    }
    StringBuilder sb = new StringBuilder();
    sb.append("{id: ").append(id).append(", action:").append(action.type).append(", appid1:").append(appId1).append(", appid2:").append(appId2).append("}\n");
    return sb.toString();
  }
}

package com.solletia.plugin.core.api.mapping.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the version file: a JSON object {"versionCode":..,"versionName":..,"url":..,"md5":..}.
 * Null when the text is no such object.
 */
public class FullVerDefParser
{
  public UpdateInfo parseData(String data)
  {
    try
    {
      return read(new JSONObject(data));
    }
    catch (JSONException e)
    {
      return null;
    }
  }

  static UpdateInfo read(JSONObject o)
  {
    UpdateInfo info = new UpdateInfo();
    info.versionCode = o.optInt("versionCode");
    info.versionName = o.optString("versionName", null);
    info.url = o.optString("url", null);
    info.md5 = o.optString("md5", null);
    return info;
  }
}

package com.solletia.plugin.core.api.mapping.result;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the markets file: a JSON object whose keys are market names and whose values are version
 * objects as FullVerDefParser reads them. Null when the text is no such object.
 */
public class FullVerParser
{
  public HashMap<String, UpdateInfo> parseData(String data)
  {
    try
    {
      JSONObject all = new JSONObject(data);
      HashMap<String, UpdateInfo> result = new HashMap<String, UpdateInfo>();
      for (Iterator<String> it = all.keys(); it.hasNext();)
      {
        String key = it.next();
        JSONObject o = all.optJSONObject(key);
        if (o != null)
          result.put(key, FullVerDefParser.read(o));
      }
      return result;
    }
    catch (JSONException e)
    {
      return null;
    }
  }
}

/*
 * Holds a grid layout snapshot (visible count, rows, columns, current page) with its AccountInfo2
 * items, and converts it to and from a compact JSON array. serialize writes four single-key
 * objects and then an array of item objects, and fromJson reads them back by the same positions,
 * so the two methods must agree on that order. load resets the fields, reads the cached text
 * through BrowserFileHelper and parses it. save asks BrowserFileHelper whether the given JSON is
 * cached and deletes the cache file when it is not.
 */
package com.tencent.mtt.base.account.fastlink;

import android.text.TextUtils;

import com.tencent.mtt.base.utils.BrowserFileHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkStatistics
{
  public int visibleCount = 0;
  
  public int rows = 0;
  
  public int columns = 0;
  
  public int page = 0;
  
  public ArrayList<AccountInfo2> items = null;
  
  public static void deleteCacheFile()
  {
    File file = BrowserFileHelper.getHomeAppFile();
    if (file.exists()) {
      file.delete();
    }
  }
  
  /**
   * Clears the layout and items before a load so that an empty read keeps no values from an
   * earlier one; page is not cleared here.
   */
  private void reset()
  {
    visibleCount = 0;
    rows = 0;
    columns = 0;
    items = null;
  }
  
  public String serialize()
  {
    // A snapshot with no visible items, rows or columns gives null instead of JSON; page may still
    // be 0.
    if ((visibleCount < 1) || (rows < 1) || (columns < 1)) {
      return null;
    }
    String json = null;
    
    // Index 0 holds ac, 1 rc, 2 cc, 3 cp and 4 the link array; fromJson reads by exactly these
    // indexes.
    JSONArray json_array = new JSONArray();
    try
    {
      JSONObject obj_01 = new JSONObject();
      obj_01.put("ac", visibleCount);
      json_array.put(obj_01);
      
      JSONObject obj_02 = new JSONObject();
      obj_02.put("rc", rows);
      json_array.put(obj_02);
      
      JSONObject obj_03 = new JSONObject();
      obj_03.put("cc", columns);
      json_array.put(obj_03);
      
      JSONObject obj_04 = new JSONObject();
      obj_04.put("cp", page);
      json_array.put(obj_04);
      
      JSONArray json_links = new JSONArray();
      int itemCount = items != null ? items.size() : 0;
      for (int i = 0; i < itemCount; i++)
      {
        AccountInfo2 item = items.get(i);
        JSONObject json_link = new JSONObject();
        json_link.put("id", item.appId);
        json_link.put("at", item.appType);
        json_link.put("tt", item.title);
        json_link.put("au", item.url);
        
        // Optional keys are written only for a nonzero position, a disabled item or a non-empty
        // tag; fromJson sets each field only when its key is present, so absent keys leave the
        // AccountInfo2 defaults.
        if (item.position != 0) {
          json_link.put("kp", item.position);
        }
        if (!item.enabled) {
          json_link.put("ka", 1);
        }
        if (!TextUtils.isEmpty(item.tag)) {
          json_link.put("kt", item.tag);
        }
        json_links.put(json_link);
      }
      json_array.put(json_links);
    }
    catch (Exception ignored) {}
    try
    {
      // If a put above threw, the array built so far is still turned into text here, so later
      // entries can be missing; an OutOfMemoryError leaves json null.
      json = json_array.toString();
    }
    catch (OutOfMemoryError ignored) {}
    return json;
  }
  
  public boolean fromJson(String json)
  {
    boolean success = false;
    if (TextUtils.isEmpty(json)) {
      return false;
    }
    try
    {
      JSONArray json_array = new JSONArray(json);
      
      // Any missing key or wrong type throws, and the method returns false, possibly after some
      // fields and items were already set.
      visibleCount = json_array.getJSONObject(0).getInt("ac");
      rows = json_array.getJSONObject(1).getInt("rc");
      columns = json_array.getJSONObject(2).getInt("cc");
      page = json_array.getJSONObject(3).getInt("cp");
      
      JSONArray json_links = json_array.getJSONArray(4);
      int itemCount = json_links != null ? json_links.length() : 0;
      
      int itemPage = page * rows;
      
      // Items are numbered from the count of cells on earlier pages: page 2, rows 3 and columns 4
      // give 24, so the item at i = 2 gets sortIndex 26.
      int itemClick = columns * itemPage;
      
      items = new ArrayList();
      for (int i = 0; i < itemCount; i++)
      {
        JSONObject json_link = json_links.getJSONObject(i);
        if (json_link != null)
        {
          AccountInfo2 item = new AccountInfo2();
          item.appId = json_link.getInt("id");
          item.appType = json_link.getInt("at");
          item.title = json_link.getString("tt");
          item.url = json_link.getString("au");
          if (json_link.has("kp")) {
            item.position = json_link.getInt("kp");
          }
          // The mere presence of ka disables the item; its value is not read.
          if (json_link.has("ka")) {
            item.enabled = false;
          }
          if (json_link.has("kt")) {
            item.tag = json_link.getString("kt");
          }
          item.sortIndex = (itemClick + i);
          items.add(item);
        }
      }
      success = true;
    }
    catch (Exception e) {}
    return success;
  }
  
  public boolean load()
  {
    System.currentTimeMillis();
    reset();
    
    boolean success = false;
    String json = BrowserFileHelper.readHomeAppConf();
    if (!TextUtils.isEmpty(json)) {
      // fromJson's result is not checked; success depends only on items ending up non-empty, so a
      // parse that stopped after adding some items still returns true.
      fromJson(json);
    }
    if ((items != null) && (items.size() > 0)) {
      success = true;
    }
    return success;
  }
  
  public boolean save(String json)
  {
    System.currentTimeMillis();
    // When isHomeAppCached reports false for this JSON, the cache file is removed so that a later
    // load finds nothing; the same result is returned.
    boolean success = BrowserFileHelper.isHomeAppCached(json);
    if (!success)
    {
      File file = BrowserFileHelper.getHomeAppFile();
      if (file.exists()) {
        file.delete();
      }
    }
    return success;
  }
}

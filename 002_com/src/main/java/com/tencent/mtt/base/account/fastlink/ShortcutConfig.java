/*
 * Reads a channel-specific appinfo.xml from the app assets with a SAX parser and turns it into
 * AccountInfo2 items, a start URL, a first-screen index and a list of shortcut entries. loadConfig
 * opens the asset and calls parseXml. The XmlHandler fills its own items list and writes startUrl,
 * firstScreen and shortcuts directly on this object, so those getters reflect a file only after
 * loadConfig has run. Values come from child element text, not from XML attributes: elements such
 * as id or title collect text into shared buffers, and createItem reads those buffers when the
 * enclosing app, lightapp or shortcut element closes. Icons are decoded from asset paths under the
 * same channel directory.
 */
package com.tencent.mtt.base.account.fastlink;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ShortcutConfig
{
  /**
   * Stays -1 until a firstscreen element is parsed; an element whose text is not an integer also
   * sets -1.
   */
  int firstScreen = -1;
  String startUrl = "";
  ArrayList<ShortcutEntry> shortcuts = null;
  
  /**
   * type 0 means value is an AccountInfo2 built from a shortcut element; type 1 means value is the
   * raw text String of an intentshortcut element.
   */
  public static class ShortcutEntry { public int type = 0;
    public Object value = null;
    
    public ShortcutEntry() {}
  }
  
  class XmlHandler extends DefaultHandler { public XmlHandler() { initTags(); }
    
    /**
     * Points at the buffer that should receive the current character data, or is null to drop it;
     * startElement and endElement retarget it.
     */
    StringBuilder textBuffer = new StringBuilder();
    HashMap<String, Object> allowedTags = null;
    /**
     * Holds one reusable buffer per ATTR_NAMES entry, shared by all items and emptied at the start
     * of each allowed element.
     */
    HashMap<String, StringBuilder> tagValues = null;
    
    ArrayList<AccountInfo2> items = null;
    
    private String getTagValue(HashMap<String, StringBuilder> map, String tag)
    {
      String value = null;
      if (tag != null)
      {
        StringBuilder sb = map.get(tag);
        if (sb != null) {
          value = sb.toString();
        }
      }
      return value;
    }
    
    private StringBuilder getTagBuffer(String tag)
    {
      StringBuilder buffer = null;
      if ((tag != null) && (tagValues != null)) {
        buffer = tagValues.get(tag);
      }
      return buffer;
    }
    
    /**
     * Needs a non-empty title, and also a non-empty url unless type is 1002. For example, title
     * News, url a&amp;b, id 7 and type 0 give url a&b, appId 7 and appType 0. An id at or below 0
     * still becomes the appId but changes appType to -1.
     */
    AccountInfo2 createItem(HashMap<String, StringBuilder> map, int type)
    {
      AccountInfo2 item = null;
      if ((map != null) && (map.size() >= 1))
      {
        String title = getTagValue(map, "title");
        String url = getTagValue(map, "url");
        // Light apps may come without a url
        if ((!TextUtils.isEmpty(title)) && ((!TextUtils.isEmpty(url)) || (type == 1002)))
        {
          if (!TextUtils.isEmpty(url)) {
            url = url.replace("&amp;", "&");
          }
          item = new AccountInfo2(title, url);
          if (type == 1002)
          {
            String openUrl = getTagValue(map, "openurl");
            if (!TextUtils.isEmpty(openUrl)) {
              openUrl = openUrl.replace("&amp;", "&");
            }
            item.openUrl = openUrl;
          }
          int tabId = StringUtils.parseInt(getTagValue(map, "id"), -1);
          if (tabId <= 0) {
            type = -1;
          }
          item.setAppId(tabId);
          item.appType = type;
          // The icon is read through the outer loadBitmap and stays null when the icon text is
          // empty or the asset cannot be decoded.
          Context context = BrowserEngine.getInstance().getContext();
          String icon = getTagValue(map, "icon");
          item.icon = loadBitmap(context, icon);
        }
      }
      return item;
    }
    
    private HashMap<String, Object> buildTagSet(String[] tags)
    {
      HashMap<String, Object> set = null;
      if ((tags != null) && (tags.length >= 1))
      {
        set = new HashMap();
        for (String tag : tags) {
          set.put(tag, new Object());
        }
      }
      return set;
    }
    
    private HashMap<String, StringBuilder> buildValueMap(String[] attrs)
    {
      HashMap<String, StringBuilder> values = null;
      if ((attrs != null) && (attrs.length >= 1))
      {
        values = new HashMap();
        for (String attr : attrs) {
          values.put(attr, new StringBuilder());
        }
      }
      return values;
    }
    
    /**
     * Empties the shared buffers so that text from one item's children does not carry over into
     * the next item.
     */
    private void clearValues()
    {
      if ((tagValues != null) && (tagValues.size() >= 1))
      {
        Iterator<Map.Entry<String, StringBuilder>> iter = tagValues.entrySet().iterator();
        while (iter.hasNext())
        {
          Map.Entry<String, StringBuilder> entry = iter.next();
          StringBuilder value = entry.getValue();
          if ((value != null) && (value.length() > 0)) {
            value.delete(0, value.length());
          }
        }
      }
    }
    
    private boolean isAllowedTag(String tag)
    {
      // Keys map to a placeholder Object, so membership is a non-null lookup.
      return (tag != null) && (allowedTags != null) && (allowedTags.get(tag) != null);
    }
    
    void initTags()
    {
      allowedTags = buildTagSet(ShortcutConfig.ELEMENT_NAMES);
      tagValues = buildValueMap(ShortcutConfig.ATTR_NAMES);
    }
    
    public void characters(char[] ch, int start, int length)
      throws SAXException
    {
      if (textBuffer != null) {
        textBuffer.append(ch, start, length);
      }
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
      if ((!TextUtils.isEmpty(localName)) && (isAllowedTag(localName)))
      {
        String value = null;
        if (textBuffer != null) {
          value = textBuffer.toString();
        }
        handleTag(localName, tagValues, value);
      }
      // The buffer is dropped after every element, so text that follows a nested child inside its
      // parent is not collected; values must sit in leaf elements.
      textBuffer = null;
    }
    
    private void handleTag(String tag, HashMap<String, StringBuilder> attrValues, String value)
    {
      // This returns early only when there is neither a value map nor text; tagValues is built
      // from a non-empty ATTR_NAMES, so app and shortcut tags normally get past it.
      if ((tag == null) || ((attrValues == null) && (value == null))) {
        return;
      }
      if (("app".equals(tag)) || ("lightapp".equals(tag)))
      {
        AccountInfo2 item = null;
        int type = 0;
        if ("lightapp".equalsIgnoreCase(tag)) {
          type = 1002;
        }
        item = createItem(attrValues, type);
        // Items without the required title or url are dropped without any report.
        if (item == null) {
          return;
        }
        if (items == null) {
          items = new ArrayList();
        }
        items.add(item);
      }
      else if ("starturl".equals(tag))
      {
        if (value != null) {
          value = value.replace("&amp;", "&");
        }
        startUrl = value;
      }
      else if ("firstscreen".equals(tag))
      {
        if (value != null)
        {
          // Text that cannot be parsed stores -1 and replaces any earlier value.
          int screen = -1;
          try
          {
            screen = Integer.parseInt(value);
          }
          catch (Exception ignored) {}
          firstScreen = screen;
        }
      }
      else
      {
        if ("shortcut".equals(tag))
        {
          AccountInfo2 item = createItem(attrValues, 0);
          if (item == null) {
            return;
          }
          ShortcutConfig.ShortcutEntry entry = new ShortcutConfig.ShortcutEntry();
          entry.type = 0;
          entry.value = item;
          if (shortcuts == null) {
            shortcuts = new ArrayList();
          }
          shortcuts.add(entry); return;
        }
        // intentshortcut keeps its own text as the entry value and is skipped when that text is
        // empty, whereas shortcut builds an item from the child buffers as app does.
        if (("intentshortcut".equals(tag)) && (!TextUtils.isEmpty(value)))
        {
          ShortcutConfig.ShortcutEntry entry = new ShortcutConfig.ShortcutEntry();
          entry.type = 1;
          entry.value = value;
          if (shortcuts == null) {
            shortcuts = new ArrayList();
          }
          shortcuts.add(entry);
        }
      }
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException
    {
      // Allowed elements clear the shared child buffers and get a fresh buffer for their own text,
      // and names in ATTR_NAMES send their text into the matching shared buffer. Any other element
      // gets null, so its text is ignored. For example, in <app><title>News</title></app> the
      // title text lands in tagValues under title, which createItem reads when app ends.
      StringBuilder buffer = null;
      if (!TextUtils.isEmpty(localName)) {
        if (isAllowedTag(localName))
        {
          clearValues();
          buffer = new StringBuilder();
        }
        else
        {
          buffer = getTagBuffer(localName);
        }
      }
      textBuffer = buffer;
    }
  }
  
  public int getFirstScreen()
  {
    return firstScreen;
  }
  
  Bitmap loadBitmap(Context context, String path)
  {
    // The result is null for an empty path, an asset that cannot be opened, a failed decode or an
    // OutOfMemoryError; the stream is closed whenever it was opened.
    Bitmap bt = null;
    if (!TextUtils.isEmpty(path))
    {
      path = resolvePath(path);
      AssetManager assets = context.getAssets();
      InputStream is = null;
      try
      {
        is = assets.open(path);
        bt = BitmapFactory.decodeStream(is);
      }
      catch (Exception e) {}catch (OutOfMemoryError e) {}finally
      {
        if (is != null) {
          try
          {
            is.close();
          }
          catch (IOException ignored) {}
        }
      }
    }
    return bt;
  }
  
  String resolvePath(String path)
  {
    return BrowserFileHelper.getChannelConfPath() + path;
  }
  
  public ArrayList<AccountInfo2> loadConfig(Context context)
  {
    // The result is null when the asset cannot be opened or parsed, or when no app or lightapp
    // element produced an item.
    ArrayList<AccountInfo2> items = null;
    InputStream is = null;
    try
    {
      is = openAppInfo(context);
      items = parseXml(is);
    }
    catch (IOException e) {}catch (ParserConfigurationException e) {}catch (SAXException e) {} finally {
      if (is != null) {
        try
        {
          is.close();
        }
        catch (IOException ignored) {}
      }
    }
    return items;
  }
  
  InputStream openAppInfo(Context context)
    throws IOException
  {
    return context.getAssets().open(getAppInfoPath());
  }
  
  String getAppInfoPath()
  {
    return BrowserFileHelper.getChannelConfPath() + "appinfo.xml";
  }
  
  ArrayList<AccountInfo2> parseXml(InputStream is)
    throws ParserConfigurationException, SAXException, IOException
  {
    System.currentTimeMillis();
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(false);
    SAXParser parser = factory.newSAXParser();
    // A new handler is made for each parse, so its buffers and items start empty; the outer fields
    // it writes are not reset, so a second parse appends to shortcuts.
    XmlHandler handler = new XmlHandler();
    XMLReader reader = parser.getXMLReader();
    // With validation off and NoOpEntityResolver installed, a DTD or external entity reference
    // gets empty content and is not loaded.
    reader.setEntityResolver(new NoOpEntityResolver());
    reader.setContentHandler(handler);
    InputSource input = new InputSource(is);
    reader.parse(input);
    ArrayList<AccountInfo2> items = handler.items;
    return items;
  }
  
  public String getStartUrl()
  {
    return startUrl;
  }
  
  public ArrayList<ShortcutEntry> getShortcuts()
  {
    return shortcuts;
  }
  
  // Resolves every external entity to empty content
  class NoOpEntityResolver implements EntityResolver
  {
    NoOpEntityResolver() {}
    
    public InputSource resolveEntity(String publicId, String systemId)
      throws SAXException, IOException
    {
      return new InputSource(new StringReader(""));
    }
  }
  
  /**
   * Elements whose end triggers handleTag.
   */
  static final String[] ELEMENT_NAMES = { "app", "lightapp", "starturl", "firstscreen", "shortcut", "intentshortcut" };
  /**
   * Child element names whose text is captured into shared buffers; createItem reads id, title,
   * url, icon and openurl from them.
   */
  static final String[] ATTR_NAMES = { "id", "title", "url", "icon", "openurl", "maxtimes", "intent" };
}

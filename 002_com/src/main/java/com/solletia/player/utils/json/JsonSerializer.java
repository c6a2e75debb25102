package com.solletia.player.utils.json;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Writes an object's fields (its own and inherited, static ones left out) as a JSON object. */
public final class JsonSerializer
{
  private JsonSerializer()
  {
  }

  public static String toJson(Object value)
  {
    if (value == null)
      return "null";
    JSONObject json = new JSONObject();
    for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass())
    {
      for (Field f : c.getDeclaredFields())
      {
        if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || json.has(f.getName()))
          continue;
        try
        {
          f.setAccessible(true);
          json.put(f.getName(), f.get(value));
        }
        catch (Exception e)
        {
          // a field that can't be read is left out
        }
      }
    }
    return json.toString();
  }
}

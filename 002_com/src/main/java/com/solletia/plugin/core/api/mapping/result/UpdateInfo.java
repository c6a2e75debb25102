package com.solletia.plugin.core.api.mapping.result;

/** One downloadable version: its number, name, address and checksum. */
public class UpdateInfo
{
  public int versionCode;
  public String versionName;
  public String url;
  public String md5;
}

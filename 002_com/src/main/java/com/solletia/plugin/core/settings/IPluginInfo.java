package com.solletia.plugin.core.settings;

/** What the host tells the player plug-in about itself: its channel, file folder and key. */
public interface IPluginInfo
{
  String getChannel();

  String getFilePath();

  String getLocalAesKey();
}

package com.solletia.plugin.core.api.mapping.params;

/** The start-up statistics the player reports (sent as JSON by StatApi). */
public class StartStatParam
{
  private int batteryStatus;
  private int networkType;
  private int offline;

  public void setBatteryStatus(int batteryStatus) { this.batteryStatus = batteryStatus; }
  public void setNetworkType(int networkType) { this.networkType = networkType; }
  public void setOffline(int offline) { this.offline = offline; }
}

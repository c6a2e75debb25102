/*
 * Holds the device facts for one statistics report as private fields with setters, plus getters
 * for the first four only. It does no conversion or checking of its own; whatever a setter
 * receives is stored as given.
 */
package com.solletia.plugin.core.api.mapping.params;

/** The device statistics the player reports (sent as JSON by StatApi). */
public class DeviceStatParam
{
  private String osVersion;
  private int operator;
  private String mac;
  private int hasGoogleMap;
  private int width;
  private int height;
  private float density;
  private String cpuType;
  private String cpuArch;
  private String brand;
  private String model;
  private long ram;
  private long rom;
  private int cpuFrequency;

  /**
   * Only these four fields have getters; a writer that reads fields directly, as JsonSerializer
   * does, still includes the other ten and uses the field names as keys.
   */
  public String getOsVersion() { return osVersion; }
  public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
  public int getOperator() { return operator; }
  public void setOperator(int operator) { this.operator = operator; }
  public String getMac() { return mac; }
  public void setMac(String mac) { this.mac = mac; }
  public int getHasGoogleMap() { return hasGoogleMap; }
  public void setHasGoogleMap(int hasGoogleMap) { this.hasGoogleMap = hasGoogleMap; }
  public void setWidth(int width) { this.width = width; }
  public void setHeight(int height) { this.height = height; }
  public void setDensity(float density) { this.density = density; }
  public void setCpuType(String cpuType) { this.cpuType = cpuType; }
  public void setCpuArch(String cpuArch) { this.cpuArch = cpuArch; }
  public void setBrand(String brand) { this.brand = brand; }
  public void setModel(String model) { this.model = model; }
  public void setRam(long ram) { this.ram = ram; }
  public void setRom(long rom) { this.rom = rom; }
  public void setCpuFrequency(int cpuFrequency) { this.cpuFrequency = cpuFrequency; }
}

/*
 * Holds picture-load settings as public fields with no behavior; each field starts at the default
 * shown.
 */
package com.tencent.mtt.external.read;

public class PictureLoadOptions {
    public int priority = -1;
    public String extraHeader = "";
    public Object payload = null;
    public boolean enabled = true;
    public boolean silent = false;
    public boolean cacheable = true;
    public boolean needsReload = false;
}

/*
 * Three independent status flags for a read item, all false until set.
 */
package com.tencent.mtt.external.read;

public class ReadFlags {
    public boolean completed = false;
    public boolean partial = false;
    public boolean toupaiExpired = false;
}

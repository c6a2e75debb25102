/*
 * Callback that reports a status change as a type code and a status value.
 */
package com.tencent.mtt.external.read;

public abstract interface StatusListener
{
    public abstract void onStatusChanged(int type, int status);
}

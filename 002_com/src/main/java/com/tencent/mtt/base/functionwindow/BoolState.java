/*
 * Holds an on/off flag as a byte, where only the value 1 reads as enabled.
 */
package com.tencent.mtt.base.functionwindow;

public class BoolState {

    private byte enabled = 0;

    public void enable() {
        enabled = 1;
    }

    public void disable() {
        enabled = 0;
    }

    public boolean isEnabled() {
        return (enabled == 1);
    }

}

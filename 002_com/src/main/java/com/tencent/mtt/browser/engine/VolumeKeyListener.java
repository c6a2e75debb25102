package com.tencent.mtt.browser.engine;

/**
 * Gets the volume keys before the page does; returning true consumes the key.
 */
public interface VolumeKeyListener {
    boolean onVolumeUpKey();

    boolean onVolumeDownKey();
}

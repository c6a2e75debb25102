/*
 * Holds one chirp's text, its chirp type id and a display mode.
 */
package com.tencent.mtt.browser.share.chirp;

public class ChirpMessage {
    public int chirpType = 1;
    public String text = "";
    public int mode = 0;
}

/*
 * An ImageButton whose image alpha follows its enabled state: fully opaque when enabled, half
 * transparent when disabled.
 */
package com.tencent.mtt.external.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A reader toolbar button; disabled, it shows half transparent. */
public class ReaderImageButton extends ImageButton {
    public ReaderImageButton(Context context) {
        super(context);
    }

    public ReaderImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Runs on every setEnabled call, so re-enabling restores 255 after the 128 used while
        // disabled.
        setImageAlpha(enabled ? 255 : 128);
    }
}

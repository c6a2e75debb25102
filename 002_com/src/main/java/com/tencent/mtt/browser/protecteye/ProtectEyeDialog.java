package com.tencent.mtt.browser.protecteye;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * The eye-protection dialog: a row of six page tints to choose from, and a button that turns the tint off. The choice
 * is stored in the settings (-1 for off) and applied to the current page.
 */
public class ProtectEyeDialog {
    /** The tints on offer, in the order they are shown. */
    public static final int[] COLORS = {0xFFFAF9DE, 0xFFFFF2E2, 0xFFFDE6E0, 0xFFE3EDCD, 0xFFDCE2F1, 0xFFE9EBFE};

    /** A tint's place in the row, 1 to 6; off (-1) and unknown tints are 0. */
    public static final Map<Integer, Integer> colorToIndex = new HashMap<Integer, Integer>() {
        @Override
        public Integer get(Object key) {
            Integer index = super.get(key);
            return index == null ? 0 : index;
        }
    };

    static {
        for (int i = 0; i < COLORS.length; i++) {
            colorToIndex.put(COLORS[i], i + 1);
        }
    }

    private final Context context;
    private final String title;
    private final String message;
    private final String offButton;
    private AlertDialog dialog;

    public ProtectEyeDialog(Context context, String title, String message, String offButton) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.offButton = offButton;
    }

    /** Stores the tint (-1 for off) and applies it to the page shown now. */
    public static void apply(int color) {
        BrowserEngine engine = BrowserEngine.getInstance();
        engine.getSettings().setProtectEyeColor(color);
        Object page = engine.getWebViewPage();
        if (page instanceof X5PageContainer) {
            ((X5PageContainer) page).onEyeShieldColorChanged(color);
        }
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply(color);
                    dismiss();
                }
            });
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(row);
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(offButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                apply(-1);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

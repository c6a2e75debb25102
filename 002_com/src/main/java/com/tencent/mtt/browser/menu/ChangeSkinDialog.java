package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;

/**
 * Asks before the menu switches between night mode and the normal skin. Only the confirm button
 * (id 100) calls the listener; either button closes the dialog.
 */
public class ChangeSkinDialog {
    public interface OnConfirmListener {
        void onConfirm(ChangeSkinDialog dlg);
    }

    private final Context context;
    private final OnConfirmListener listener;
    private CommonDialog dialog;

    public ChangeSkinDialog(Context context, boolean isNightMode, OnConfirmListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** In night mode the question is whether to go back to the normal skin, else whether to enter night mode. */
    public void show(boolean isNightMode) {
        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(ResourceHelper.getStringById(isNightMode ? R.string.change_skin_to_day : R.string.change_skin_to_night));
        builder.setButton1(ResourceHelper.getStringById(R.string.ok), CommonDialog.ButtonType.GREEN);
        builder.setButton2(ResourceHelper.getStringById(R.string.cancel), CommonDialog.ButtonType.DEFAULT);
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == 100 && listener != null) {
                    listener.onConfirm(ChangeSkinDialog.this);
                }
                dialog.dismiss();
            }
        });
        dialog = builder.build(context);
        dialog.show();
    }
}

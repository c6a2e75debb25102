/*
 * Turns an upgrade response into the update flags in the public settings. Sources 1, 2 and 3 mark
 * an update as present, and the type decides whether it counts as a browser update (1, 3) or an X5
 * update (2, 5). Source 2 with type 5 sets hasX5Update true and hasBrowserUpdate false. Source 4
 * with type 1 clears both, and a null response writes nothing.
 */
package com.tencent.mtt.browser.update.dialog;

import MTT.UpgradeRsp;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

public class UpdateSettingsWriter {
    public UpdateSettingsWriter() {
    }

    public void applySettings(UpgradeRsp rsp) {
        if (rsp != null) {
            int source = rsp.source;
            int type = rsp.type;

            boolean nightMode = source == 3 || source == 1 || source == 2;

            PublicSettings settings = BrowserEngine.getInstance().getSettings();

            // Source 3 also turns update reminders on; nothing here turns them off.
            if (source == 3) {
                settings.setUpdateRemindEnabled(true);
            }

            switch (type) {
                case 1:
                case 3:
                    settings.setHasBrowserUpdate(nightMode);
                    settings.setHasX5Update(false);
                    break;
                case 2:
                case 5:
                    settings.setHasX5Update(nightMode);
                    settings.setHasBrowserUpdate(false);
                    break;

                default:
                    settings.setHasBrowserUpdate(false);
                    settings.setHasX5Update(false);
                    break;
            }
        }
    }
}

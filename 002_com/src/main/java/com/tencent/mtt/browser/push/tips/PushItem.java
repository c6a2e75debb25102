/*
 * Holds one app's push settings: onOff bit 1 turns push on and bit 2 turns alert on, while the
 * matching mask bits say whether the user may change each one. The setters change one bit and
 * leave the other as it was.
 */
package com.tencent.mtt.browser.push.tips;

import com.tencent.common.utils.StringUtils;

import java.io.Serializable;

public class PushItem implements Serializable {
    
    public PushItem() {}
    
    public PushItem(int id, String name, int onOff, int mask) {
        this.id = id;
        this.name = name;
        this.onOff = onOff;
        this.mask = mask;
    }

    /** 应用名称 */
    public String name = "";
    /** 应用id */
    public int id;
    /** 推送与否：第一位为1表示推送，0表示不推送，第二位为1表示提示，0表示不提示 */
    public int onOff;
    /** 掩码：第一位为1表示可设置推送，0表示不可设置，第二位为1表示可设置提示，0表示不可设置 */
    public int mask;
    /** 关联用户 */
    public String uid;
    
    public void setOnOffPush(boolean b) {
        if (b) {
            onOff = (onOff | 1);
        } else {
            // Clears only bit 1. For example, onOff 3 becomes 2, so the alert stays on.
            onOff = (onOff & (~1));
        } 
    }
    
    public boolean isMaskPush() {
        return (mask & 1) != 0;
    }
    
    public void setOnOffAlert(boolean b) {
        if (b) {
            onOff = (onOff | 2);
        } else {
            onOff = (onOff & (~2));
        }
    }
    
    public boolean isMaskAlert() {
        return (mask & 2) != 0;
    }
    
    public boolean isOnOffPush() {
        return (onOff & 1) != 0;
    }
    
    public boolean isOnOffAlert() {
        return (onOff & 2) != 0;
    }
    
    /**
     * Copies mask, onOff and uid whenever they differ, but copies name only when the other name is
     * non-empty. id is never copied. Returns true if any field changed.
     */
    public boolean copyFrom(PushItem another) {
        boolean result = false;
        if (mask != another.mask) {
            result = true;
            mask = another.mask;
        }
        if (onOff != another.onOff) {
            result = true;
            onOff = another.onOff;
        }
        if (!StringUtils.isEmpty(another.name) && !another.name.equals(name)) {
            result = true;
            name = another.name;
        }
        if (!StringUtils.isStringEqual(uid, another.uid)) {
            result = true;
            uid = another.uid;
        }
        return result;
    }
    
    @Override
    public String toString() {
        // onOff and mask are printed in hex, so 3 shows both bits set.
        return String.format("{name:%s, uid:%s, id:%d, onoff:%x, mask:%x}", name, uid, id, onOff, mask);
    }

}

/*
 * Callback interface with one method, onAction, taking no arguments and returning nothing.
 */
package com.tencent.mtt.external.read;

public interface ReadActionCallback {
    void onAction();
}

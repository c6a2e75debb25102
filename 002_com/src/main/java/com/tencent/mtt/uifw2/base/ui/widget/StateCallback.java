/*
 * Declares four callbacks: a start count, float progress with a step, a step, and finish.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

public interface StateCallback {
    void onStart(int num);

    void onProgress(float progress, int step);

    void onStep(int step);

    void onFinish();
}

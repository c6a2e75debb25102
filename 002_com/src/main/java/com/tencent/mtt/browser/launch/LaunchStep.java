package com.tencent.mtt.browser.launch;

/**
 * 一个LaunchStep描述了启动过程中的一个状态。
 * 具体的启动由这些状态的有序集合表示：
 * SplashLaunchState -> CleanupState -> SplashDismissState -> MainInitState;
 * 退出时使用ExitState。
 */
public abstract class LaunchStep {

    /**
     * The controller running the launch.
     */
    LaunchController controller;
    
    /**
     * Pointer to the information state managed by the LaunchController.
     */
    LaunchController.LaunchState info = null;
    
    /**
     * Takes the controller's shared state object, so every step reads and writes the same launch
     * info.
     */
    public LaunchStep(LaunchController controller) {
        this.controller = controller;
        this.info = controller.state;
    }
    
    public abstract int getType();
    public abstract void execute();
}

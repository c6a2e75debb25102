/*
 * Abstract holder of an ImageProcessor; base getProcessor returns null.
 */
package com.tencent.mtt.uifw2.base.res;

public abstract class ProcessorProvider {

    public ImageProcessor processor = null;

    public ImageProcessor getProcessor() {
        return null;
    }

}

package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 web engine's DestroyableDrawable: a snapshot whose native memory is freed on destroy. */
public interface DestroyableDrawable {

    void destroy();

    boolean isDestroyed();
}

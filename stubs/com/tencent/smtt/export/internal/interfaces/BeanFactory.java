package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 web engine's BeanFactory: hands out the implementation registered for an interface. */
public interface BeanFactory {

    void addImplements(Object... impls);

    <T> T queryInterface(Class<T> interfaceClass, Object... params);
}

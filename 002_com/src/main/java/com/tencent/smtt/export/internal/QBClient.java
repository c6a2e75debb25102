/*
 * Acts as a shared BeanFactory that forwards every call to an implementation built by reflection
 * through the given wizard. setInstance stores the shared object and getInstance reads it under
 * the class lock. With no wizard, lookups return null and addImplements does nothing. Before
 * setInstance is called, the static typed lookup also returns null.
 */
package com.tencent.smtt.export.internal;

import com.tencent.smtt.export.external.WebViewWizardBase;
import com.tencent.smtt.export.internal.interfaces.BeanFactory;

public class QBClient implements BeanFactory {

	private static QBClient mInstance = null;
	private BeanFactory mBeanFactoryImpl = null;

	protected QBClient(WebViewWizardBase wizard) {
		if (wizard != null) {
			mBeanFactoryImpl = (BeanFactory) wizard.newInstance(wizard.isDynamicMode() ,"com.tencent.smtt.beanfactory.BeanFactoryImpl");
		}
		// Registers this object with the delegate factory, which happens only when the wizard
		// produced one.
		addImplements(this);
	}

	public static synchronized QBClient getInstance() {
		return mInstance;
	}

	public static synchronized void setInstance(QBClient instance) {
		mInstance = instance;
	}

	public static <T> T getInstance(Class<T> interfaceClass) {
		// Passes no extra params, so the lookup is by interface class alone.
		return getInstance() == null?null:getInstance().queryInterface(interfaceClass);
	}

	@Override
	public void addImplements(Object... impls) {
		if (mBeanFactoryImpl != null) {
			mBeanFactoryImpl.addImplements(impls);
		}
	}

	@Override
	public <T> T queryInterface(Class<T> interfaceClass,
			Object... params) {
		return mBeanFactoryImpl == null?null:mBeanFactoryImpl.queryInterface(interfaceClass,params);
	}

}

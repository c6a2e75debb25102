/*
 * Accumulates startup statistics in one StartStatParam created at construction. The record and
 * mark methods set fields on it, and getStatParam returns that same instance.
 */
package com.solletia.plugin.core.device;

import com.solletia.plugin.core.api.mapping.params.StartStatParam;

/** 类名称: StartStatCollector 类描述: 启动参数统计 */
public final class StartStatCollector {

	private StartStatParam startStatParam;

	public StartStatCollector() {
		startStatParam = new StartStatParam();
	}

	/** 记录电池信息 */
	public final void recordBatteryStatus() {
		startStatParam.setBatteryStatus(2);
	}

	/** 记录网络类型 */
	public final void recordNetworkType(int type) {
		startStatParam.setNetworkType(type);
	}

	/** 记录离线状态 */
	public final void markOffline() {
		startStatParam.setOffline(0);
	}

	/** 获取启动参数 */
	public final StartStatParam getStatParam() {
		return startStatParam;
	}
}

/*
 * Receives flush calls from BeaconManager after the boot-info upload and on each heartbeat.
 */
package com.tencent.mtt.external.beacon;

public interface BeaconCallback {

	public void flush();
}

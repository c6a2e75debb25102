package com.tencent.mtt.base.sync;

public class SyncCenter {
}

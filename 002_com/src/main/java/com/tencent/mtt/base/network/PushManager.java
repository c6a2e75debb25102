package com.tencent.mtt.base.network;

public class PushManager {
}

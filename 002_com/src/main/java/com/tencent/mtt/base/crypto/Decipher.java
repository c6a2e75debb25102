package com.tencent.mtt.base.crypto;

public class Decipher {
}
